package com.elnonia.alphabet.manipulators;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Manipulates with items responding only to touch; when the correct item is touched,
 * removes all other items except the word and returns 'correct'
 *
 */
public class FindWordGameManipulation extends CorrectTouchManipulator {

	public static final String WIN_SOUND = "win_sound";

	@Override
	protected String onSurfaceTouchItem(List<UniItem> selected, List<UniItem> list) {
		// Depends on the parent returning "finish" when a correct item is touched.
		String superResult = super.onSurfaceTouchItem(selected, list);

		String returnValue = superResult;

		// keep only the correct items and the word
		if ("finish".equals(superResult)) {

			// Items are collected first and removed afterwards, because removing while iterating
			// would throw ConcurrentModificationException.
			final List<UniItem> itemsToRemove = new LinkedList<>();
			for (UniItem uniItem : this.getPreparedItems()) {
				if (!UniItemHelper.hasFlag(uniItem, CORRECT_FLAG) && !"word".equals(uniItem.getName())) {
					itemsToRemove.add(uniItem);
				}
			}
			this.getPreparedItems().removeAll(itemsToRemove);
			// Answers "correct" instead of "finish", which selects the jump animation rather than
			// the shrinking one.
			returnValue = CORRECT_FLAG;
		}
		return returnValue;
	}

}
