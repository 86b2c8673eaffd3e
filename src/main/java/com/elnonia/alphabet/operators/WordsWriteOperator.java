/*
 * Builds a round in which the word of a random picture is assembled from syllable cards. The
 * answer's syllables and distractor syllables taken from every picture's "word" flag fill the
 * syllable places. An answer slot of empty bordered cards, one per expected syllable, fills the
 * answer place, and the proxied picture fills the picture place. Each empty card and each movable
 * card carries its syllable as its group.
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

public class WordsWriteOperator extends ComplexItemsOperator {

	private final static int PIC_PLACES = 0xFF00;
	private final static int SLOGS_PLACES = 0xFF0000;
	private final static int ANSWERS_PLACES = 0xFF;
	
	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		layout.reset();
		clearUsedItems();
		
		List<UniItem> picItems = UniItemHelper.getUniItemsForGroup(getItems(), "pic");
		// The answer is chosen from all "pic" items before any trimming; an empty group makes
		// get(0) throw.
		UniItem answer = new WrongCorrectAnimationProxy(picItems.get((int)(Math.random() * picItems.size())));
		UniItemHelper.addFlag(answer, "not_moved");
		
		List<String> slogs = new LinkedList<String>();
		for (UniItem item: picItems) {
			slogs.addAll(StringHelper.parseString(StringHelper.findProperty(item.getFlags(), "word")));
		}
		List<String> correctSlogs = StringHelper.parseString(StringHelper.findProperty(answer.getFlags(), "word"));
		// removeAll drops every occurrence of the answer's syllables, including those inside other
		// words, so no distractor repeats a correct syllable.
		slogs.removeAll(correctSlogs);
		
		int numSlogsOnScreen = layout.getTotalItems(SLOGS_PLACES);
		Collections.shuffle(slogs);
		
		// Keeps places minus answer syllables as distractors: 6 places, 2 answer syllables and 9
		// distractors remove 5 and keep 4, for 6 in all. If the answer has more syllables than
		// places, the bound is negative and every distractor is removed.
		while (slogs.size() > numSlogsOnScreen - correctSlogs.size())
			slogs.remove(0);
		
		slogs.addAll(correctSlogs);
		Collections.shuffle(slogs);
		  
		UniItem ethalonCard = getItemForName("card", true);
		UniCompositeItem answerPlaceItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.LEFT);
		
		// One empty card per answer syllable, in word order, whose group holds the syllable it
		// expects; the movable cards built below carry the same strings as their groups.
		for (String slog: correctSlogs) {
			UniItem slogItem = getCachedUniItem(ethalonCard);						
			slogItem.setGroup(slog);
			slogItem.setFlags("borderedstickedanswer");			
			answerPlaceItem.addUniItem(slogItem);			
		}
		
		answerPlaceItem.setFlags("not_movedneed_expand");
		answerPlaceItem.setName(answer.getName());
		answerPlaceItem.setGroup("answer");
		
		List<UniItem> slogItems = new LinkedList<UniItem>();
		for (String slog: slogs) {
			UniItem item = getUniCompositeItemForLetter(slog, true);
			item.setGroup(slog);
			slogItems.add(item);
		}
		
		List<UniItem> result = new LinkedList<UniItem>();
		// The result lists the answer slot, then syllables, then the picture, matching the order
		// of these calls.
		result.addAll(layout.putItemsOnPlaces(ANSWERS_PLACES, CollectionHelper.getListFor(answerPlaceItem)));
		result.addAll(layout.putItemsOnPlaces(SLOGS_PLACES, slogItems));
		result.addAll(layout.putItemsOnPlaces(PIC_PLACES, CollectionHelper.getListFor(answer)));
		
		layout.finalize(canvas);
		return result;
	}

}
