/*
 * Handles taps on menu items. The first touched item whose flags define an activity, url or
 * command plays the click sound. It then either shows its disabled message or starts the target
 * described by its flags, and the callback returns null.
 */
package com.elnonia.alphabet.manipulators;

import android.widget.Toast;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.manipulation.TouchDefaultManipulation;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.List;
import java.util.Map;

public class MenuManipulator extends TouchDefaultManipulation {

	/**
	 * Flag property naming a string resource; when it is present, that string is shown as a long
	 * toast instead of opening the target.
	 */
	private static final String DISABLED_STRING = "disabled_string";

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new MenuManipulator();
	}

	@Override
	protected String onSurfaceTouchItem(List<UniItem> touchedItems, List<UniItem> itemsForAction) {
		for (UniItem item: touchedItems) {
			Map<String, String> properties = StringHelper.getProperties(item.getFlags());
			if (properties.get("activity") != null
					|| properties.get("url") != null
					|| properties.get("command") != null) {
				SoundHelper.playResource(getSoundResIDForPropertyName("click_sound"));

				String disabledString = properties.get(DISABLED_STRING);
				// The disabled toast needs a UniXMLItemSurfaceActivity to resolve the string name;
				// with any other activity, the item's target is started.
				if (disabledString != null && getActivity() instanceof UniXMLItemSurfaceActivity) {
					int disabledResID = ((UniXMLItemSurfaceActivity) getActivity()).getStringIDForName(disabledString);
					Toast toast = Toast.makeText(getActivity(),
															disabledResID,
															Toast.LENGTH_LONG);
					toast.show();
				} else {
					getActivity().startCustomActivity(item.getFlags(), true);
				}
				// Only the first matching item acts, even if several items were touched.
				break;
			}
		}
		return null;
	}
}
