/*
 * When the parent reports that the word is finished, every prepared item that can still be moved
 * is removed. The win sound then plays, followed by the sound named after the answer item. Other
 * results are passed through unchanged.
 */
package com.elnonia.alphabet.manipulators;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.helpers.SoundHelper;

import java.util.LinkedList;
import java.util.List;

public class WriteWordGameManipulation extends StickSameGroupManipulation {

	public static final String WIN_SOUND = "win_sound";

	@Override
	protected String onDropItem(UniItem touchItem) {
		String result = super.onDropItem(touchItem);

		// Remove items that can still be moved
		if ("finish".equals(result)) {
			
			List<UniItem> removableItems = new LinkedList<UniItem>();
			for (UniItem item: getPreparedItems()) {
				if (!UniItemHelper.hasFlag(item, "not_moved")) {
					removableItems.add(item);
				}
			}
			// Items are collected first and removed afterwards, so the list is not changed while
			// it is iterated.
			getPreparedItems().removeAll(removableItems);			

			// Play win sound followed by the answer
			UniItem answer = UniItemHelper.getUniItemForGroup(getPreparedItems(), "answer");
			// Requires an item in group answer and at least one sound item for its name and for
			// win_sound, because get(0) fails on an empty list.
			UniItem answerSound = getSoundItemsForName(answer.getName()).get(0);
			UniItem winSound = getSoundItemsForName(WIN_SOUND).get(0);
			SoundHelper.playItems(winSound, answerSound);

			return null;
		}

		return result;
	}
}
