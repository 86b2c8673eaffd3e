/*
 * Menu screen drawn on the shared single-surface layout. The constructor registers the child-proof
 * text resource with ButtonHelper, and prepareView paints the top layout with the menu background.
 * When the parent class supplies no XML name, the menu falls back to xml_menu_main.
 */
package com.elnonia.alphabet_ru_demo.activities;

import android.view.View;

import com.elnonia.alphabet_ru_demo.R;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.helpers.ButtonHelper;

public class CommonMenuActivity extends UniXMLItemSurfaceActivity {

	public CommonMenuActivity() {
		ButtonHelper.registerToken(CHILD_PROOF_STRING_TEXT_TOKEN,
			R.string.child_proof_text);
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
	
	protected void prepareView() {
		View v = this.findViewById(R.id.topLayoutViewID);
		if (v != null) {
			v.setBackgroundResource(R.drawable.r3_menu_bg);
		}
	}

	@Override
	protected String getDefaultXML() {
		String res = super.getDefaultXML();
		// A null from the parent means no XML was chosen, so the main menu definition is used.
		if (res == null) {
			res = "xml_menu_main";
		}
		return res;
	}	
}
