/*
 * Lets the user pick one of four levels with radio buttons and stores the choice in shared
 * preferences under the key level. On start, the stored value, or level1 when it is empty, decides
 * which button is checked. Each click unchecks all four buttons, checks the clicked one and saves
 * its value.
 */
package com.elnonia.alphabet_ru_demo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.elnonia.alphabet_ru_demo.R;
import com.elnonia.common.helpers.SharedPreferenceHelper;
import com.elnonia.common.helpers.StringHelper;

public class SettingsActivity extends Activity {
	
	public static final String LEVEL_TOKEN = "level";
	
	public static final String LEVEL_1 = LEVEL_TOKEN + "1";
	
	/**
	 * Pairs of radio-button view ID and the preference value that button stands for; both onCreate
	 * and disableAllButtons walk this table.
	 */
	public static final Object[][] LEVEL_VALUES = {
		{R.id.level1Button, "level1"},{R.id.level2Button, "level2"},{R.id.level3Button, "level3"},
		{R.id.level4Button, "level4"}
	};
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
    	setContentView(R.layout.settings_activity);

    	String level = SharedPreferenceHelper.getPreference(this, LEVEL_TOKEN);
    	if (StringHelper.isEmpty(level)) {
    		level = LEVEL_1;
    	}
    	for (Object[] pair : LEVEL_VALUES) {
    		int id = (Integer)pair[0];
    		final String levelValue = (String)pair[1];
    		RadioButton levelButton = (RadioButton)findViewById(id);
    		final Activity activity = this;
    		levelButton.setOnClickListener(new View.OnClickListener() {
    		    public void onClick(View view) {
    		    	// All four buttons are cleared before the clicked one is checked, so only one
    		    	// level stays checked.
    		    	disableAllButtons();
    		    	((RadioButton)view).setChecked(true);
    		    	SharedPreferenceHelper.setPreference(activity, LEVEL_TOKEN, levelValue);
    		    }
    		 });
    		// A stored value matching none of the four leaves every button unchecked.
    		if (StringHelper.equalsStrings(levelValue, level)) {
    			levelButton.setChecked(true);
    		}
    	}
    	
    	ImageButton returnButton = (ImageButton)findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	finish();
		    }
		 });
    }

	protected void disableAllButtons() {
		for (Object[] pair : LEVEL_VALUES) {
    		int id = (Integer)pair[0];
    		RadioButton levelButton = (RadioButton)findViewById(id);
    		levelButton.setChecked(false);    		
    	}		
	}
}
