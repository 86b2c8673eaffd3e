package com.elnonia.alphabet.operators;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SlogsLettersOperator extends ComplexItemsOperator {

	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		layout.reset();
		clearUsedItems();		
		
		// The slog list comes from the flags of the first item named "slogs"; with no such item,
		// get(0) throws.
		List<String> acceptableSlogs = StringHelper.parseString(getItemsForName("slogs").get(0).getFlags());
		List<UniItem> realItems = new LinkedList<UniItem>();
		
		for (String slog: acceptableSlogs) {
			realItems.add(getUniCompositeItemForLetter(slog, true));
		}
		
		Collections.shuffle(realItems);
		
		List<UniItem> letters = getItemsForGroup("element");
		
		Collections.shuffle(letters);
		
		// Shuffling before taking index 0 picks a random letter. An empty "element" group throws
		// here. A fresh clone, not a cached one: its ratio flag would make it a giant letter on a
		// syllable card of a later round.
		UniItem letter = letters.get(0).createClon();
		letter.setFlags("ratio[2]");
		
		UniCompositeItem compositeItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.CENTERED);
		compositeItem.addUniItem(getItemForName("house", false));
		compositeItem.addUniItem(letter);
		
		// The house-and-letter item is inserted after the shuffle, so it always takes the first
		// place.
		realItems.add(0, compositeItem);
		
		List<UniItem> result = new ArrayList<UniItem>();
		result.addAll(layout.putItemsOnPlaces(UniItemLayout.ALL_COLORS, realItems)); 
		
		layout.finalize(canvas);
		return result;
	}
}
