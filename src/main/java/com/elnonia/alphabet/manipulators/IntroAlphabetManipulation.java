/*
 * Touch manipulation in which every touch on an item is answered with "wrong"; prepare only
 * delegates to the base.
 */
package com.elnonia.alphabet.manipulators;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.manipulation.TouchDefaultManipulation;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;

import java.util.List;

public class IntroAlphabetManipulation extends TouchDefaultManipulation {

	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> list, CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, list, activity);
	}

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new IntroAlphabetManipulation();
	}

	@Override
	protected String onSurfaceTouchItem(List<UniItem> selectedItems, List<UniItem> list) {
		// Requires a UniXMLItemSurfaceActivity; with any other activity every item touch throws a
		// RuntimeException instead of returning a message.
		if (!(this.getActivity() instanceof UniXMLItemSurfaceActivity)) {
			throw new RuntimeException("Manipulator IntroAlphabetManipulation accepts UniXMLItemSurfaceActivity only as Activity");
		}
		// The same answer for every item, regardless of which or how many were selected.
		return "wrong";
	}
}
