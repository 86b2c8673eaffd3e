/*
 * Builds a round in which one syllable card must be found among several. Every two-character
 * "sounds" name becomes a composite card drawn on the "card" item and wrapped in a
 * WrongCorrectAnimationProxy. The number of cards is capped by both the total layout places and
 * the number of syllables, and one random card is flagged "correct" before the cards are shuffled
 * and placed.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SlogsFindOperator extends ComplexItemsOperator {

	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		layout.reset();
		clearUsedItems();

		UniItem card = getItemForName("card", true);
		
		List<String> acceptableSlogs = new ArrayList<String>();
		List<UniItem> slogSoundItems = UniItemHelper.getUniItemsForGroup(getItems(), "sounds");
		for (UniItem slogSoundItem: slogSoundItems) {
			// Null names are skipped before length() is called; only names of exactly two
			// characters count as syllables.
			if (slogSoundItem.getName() == null)
				continue;
			if (slogSoundItem.getName().length() != 2)
				continue;
			acceptableSlogs.add(slogSoundItem.getName());
		}
		
		Collections.shuffle(acceptableSlogs);
		
		List<UniItem> realItems = new LinkedList<UniItem>();
		
		int maxItemsOnScreen = layout.getTotalItems(UniItemLayout.ALL_COLORS);
		
		for (int i = 0; i < maxItemsOnScreen && i < acceptableSlogs.size(); i++) {
			String slog = acceptableSlogs.get(i);
			UniItem cardItem = getUniCompositeItemForLetter(slog, true, card);			
			cardItem.setName(slog);
			realItems.add(new WrongCorrectAnimationProxy(cardItem));
		}
		
		// Clearing first makes the single addFlag below the only correct mark set this round.
		for (UniItem item: realItems) {
			removeFlag(item, "correct");
		}
		
		// With no qualifying syllable or no places, realItems is empty and get(0) throws
		// IndexOutOfBoundsException.
		addFlag(realItems.get((int) (Math.random() * realItems.size())), "correct");
		
		Collections.shuffle(realItems);
		List<UniItem> result = new ArrayList<UniItem>();
		result.addAll(layout.putItemsOnPlaces(UniItemLayout.ALL_COLORS, realItems));
		layout.finalize(canvas);

		return result;
	}
}
