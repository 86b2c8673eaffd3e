/*
 * Extends the sticking drag so that an item sticks only to an item of the same group. After a
 * drop, three optional properties can lock a stuck item, finish the game once no item carries a
 * given flag, or return a rejected item to where it was taken. Without the finish property, a
 * stuck item is moved in the prepared list just before the first still-movable item. onDropItem
 * returns "finish" when the game is complete and null otherwise.
 */
package com.elnonia.alphabet.manipulators;

import android.graphics.Rect;

import com.elnonia.alphabet.tmp.StickMoveManipulator;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.StringHelper;

import java.util.List;

public class StickSameGroupManipulation extends StickMoveManipulator {

	/**
	 * Property names read from getProperties; the finish property's value is itself a flag name.
	 */
	public static final String finish_if_no = "finish_if_no";
	public static final String return_if_fault = "return_if_fault";
	public static final String block_item_if_ok = "block_item_if_ok";

	@Override
	protected String onDropItem(UniItem touchItem) {
		String message = super.onDropItem(touchItem);

		if (touchItem == null || getLastTouchedItems() == null)
			return message;

		// A non-null message means the parent accepted the drop.
		if (message != null) {

			String blockItemIfOk = getProperties().get(block_item_if_ok);
			if (blockItemIfOk != null && Boolean.parseBoolean(blockItemIfOk)) {
				// Set not_moved flag for completed items
				UniItemHelper.addFlag(touchItem, "not_moved");
			}

			String finishFlag = getProperties().get(finish_if_no);
			if (finishFlag != null) {
				UniItem nearItem = getNearItem(touchItem);
				if (nearItem != null) {
					// Removing the finish flag from the target place marks it filled; for example,
					// with finish_if_no set to empty, each correct drop removes "empty" from its
					// place.
					UniItemHelper.removeFlag(nearItem, finishFlag);
				}

				if (isManipulationFinished())
					return "finish";
			} else {
				List<UniItem> itemList = getPreparedItems();
				int i;
				// i is the index of the first item without not_moved or of the dropped item itself,
				// or the list size if every item has it.
				for (i = 0; i < itemList.size(); i++) {
					if (itemList.get(i) == touchItem || !UniItemHelper.hasFlag(itemList.get(i), "not_moved")) {
						break;
					}
				}

				// Place to N position if other items before N has not_moved flag
				if (i < itemList.size()) {
					// For the list [A, B, C, D] where only A and B have not_moved, dropping D
					// gives i = 2 and the list becomes [A, B, D, C].
					itemList.remove(touchItem);
					itemList.add(i, touchItem);
				}
			}
		} else {
			String returnIfFault = getProperties().get(return_if_fault);
			if (returnIfFault != null && Boolean.parseBoolean(returnIfFault)) {
				// Moves the item back to the top-left corner of the rect it was taken from.
				Rect toPos = getLastTakePosition();
				touchItem.moveTo(toPos.left, toPos.top);
			}
		}
		// Accepted drops that do not finish the game also return null.
		return null;
	}

	protected boolean isManipulationFinished() {
		boolean isFinished = true;
		String finishFlag = getProperties().get(finish_if_no);
		if (finishFlag != null) {
			for (UniItem item : getExpandedItems()) {
				if (UniItemHelper.hasFlag(item, finishFlag)) {
					isFinished = false;
					break;
				}
			}
			return isFinished;
		} else {
			// Without the finish property the game never counts as finished.
			return false;
		}
	}

	@Override
	protected boolean customMatching(UniItem touchItem, UniItem nearItem) {
		// The place's group must equal the item's group.
		return StringHelper.equalsStrings(nearItem.getGroup(), touchItem.getGroup());
	}

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new StickSameGroupManipulation();
	}
}
