/*
 * Builds a round in which a word, shown as a row of syllable cards, must be matched to one of
 * several pictures. Shuffled "pic" items are trimmed to the number of picture places, and a random
 * one is flagged "correct". That picture's "word" flag is split into syllables, each drawn on a
 * cached copy of the "card" item and joined into a left-aligned composite on the word place. Every
 * picture is wrapped in a WrongCorrectAnimationProxy and marked not_moved, and each one not marked
 * correct also gets "wrong".
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.CollectionHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WordsFindOperator extends ComplexItemsOperator {

	private final static int WORD_PLACE = 0xFF00;
	private final static int PIC_PLACES = 0xFF0000;
	
	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		layout.reset();
		clearUsedItems();
		
		List<UniItem> picItems = getItemsForGroup("pic");
		Collections.shuffle(picItems);
		
		int numPicsOnScreen = layout.getTotalItems(PIC_PLACES);
		
		// Removing from the front after shuffling keeps a random subset; 7 pictures with 4 places
		// lose 3.
		while (picItems.size() > numPicsOnScreen)
			picItems.remove(0);
		
		// Clearing first makes the answer chosen below the only picture marked correct.
		for (UniItem item: picItems)
			UniItemHelper.removeFlag(item, "correct");
		
		// If no pictures or no picture places remain, the list is empty and get(0) throws
		// IndexOutOfBoundsException.
		UniItem answer = picItems.get((int)(Math.random() * picItems.size()));
		UniItemHelper.addFlag(answer, "correct");
		
		List<String> slogs = StringHelper.parseString(StringHelper.findProperty(answer.getFlags(), "word"));
		
		UniItem ethalonCard = getItemForName("card", true);
		UniCompositeItem compositeItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.LEFT);
		
		for (String slog: slogs) {
			// Each syllable asks for its own cached copy of the card instead of reusing
			// ethalonCard directly.
			UniItem slogItem = getUniCompositeItemForLetter(slog, true, getCachedUniItem(ethalonCard));						
			compositeItem.addUniItem(slogItem);			
		}
		
		UniItemHelper.addFlag(compositeItem, "not_moved");
		compositeItem.setName("word");
		
		List<UniItem> picItemsForLayout = new LinkedList<UniItem>();
		for (UniItem picItem: picItems) {
			WrongCorrectAnimationProxy proxyPicItem = new WrongCorrectAnimationProxy(picItem, false);
			UniItemHelper.addFlag(proxyPicItem, "not_moved");
			// Reads the flag through the proxy, so only the picture chosen above escapes the wrong
			// mark.
			if (!UniItemHelper.hasFlag(proxyPicItem, "correct"))
				UniItemHelper.addFlag(proxyPicItem, "wrong");
			picItemsForLayout.add(proxyPicItem);
		}
		
		List<UniItem> result = new LinkedList<UniItem>();
		
		result.addAll(layout.putItemsOnPlaces(WORD_PLACE, CollectionHelper.getListFor(compositeItem)));
		result.addAll(layout.putItemsOnPlaces(PIC_PLACES, picItemsForLayout));
		
		layout.finalize(canvas);
		return result;
	}

}
