/*
 * Surface screen that sets the context parameter level1 to yes and uses the shared single-surface
 * layout, with the app's package for resource lookups.
 */
package com.elnonia.alphabet_ru_demo.activities;

import com.elnonia.alphabet_ru_demo.R;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;

public class CommonUniActivity extends UniXMLItemSurfaceActivity {

	public static void setContextParameters(UniXMLItemSurfaceActivity activity) {
		activity.setContextParameter("level1", "yes");
	}
	
	protected void onSurfaceCreate() {
		// This runs before super.onSurfaceCreate() so the parameter is already in place during
		// that call.
		setContextParameters(this);
		super.onSurfaceCreate();
	}
	
	@Override
	protected int getSurfaceLayoutID() {
		return R.layout.single_surface_activity;
	}

	@Override
	protected int getSurfaceViewID() {
		return R.id.surfaceViewID;
	}

	@Override
	public String getDefPackage() {
		return getString(R.string.app_def_package);
	}
}
