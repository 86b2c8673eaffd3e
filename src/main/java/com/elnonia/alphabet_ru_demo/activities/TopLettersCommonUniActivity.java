/*
 * Separate-view surface screen that sets the same level1 context parameter as CommonUniActivity
 * before the parent's surface setup runs. It also names the layout, the surface view, the option
 * group menu_element, the flag token COMMAND and the container view that hold its option items.
 */
package com.elnonia.alphabet_ru_demo.activities;

import com.elnonia.alphabet_ru_demo.R;
import com.elnonia.common.activities.uni.SeparateViewActivity;

public class TopLettersCommonUniActivity extends SeparateViewActivity {
	
	@Override
	protected void onSurfaceCreate() {
		CommonUniActivity.setContextParameters(this);
		super.onSurfaceCreate();
	}
	
	protected int getSurfaceLayoutID() {
		return R.layout.top_letters_single_surface_activity;
	}

	public String getItemOptionGroupName() {
		return "menu_element";
	}

	public String getItemFlagNameForToken() {
		return COMMAND;
	}

	public int getOptionLayoutID() {
		return R.id.topLettersLinearLayoutID;
	}

	protected int getSurfaceViewID() {
		return R.id.surfaceViewID;
	}

	@Override
	public String getDefPackage() {
		return getString(R.string.app_def_package);
	}
}
