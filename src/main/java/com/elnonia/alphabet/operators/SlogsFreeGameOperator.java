/*
 * Lays out a free-play syllable board. "place" items, sorted by order property, become sticked
 * cards on CARD_COLOR places. Each place's "letters" flag, filtered to letters found in
 * two-character sounds and shuffled, picks "element" letter items for the layout places of that
 * place's own "color" flag. Say buttons are drawn with a transparent paint. The static
 * getAvailableLettersForSlogs is also used by SlogsComposeGameOperator.
 */
package com.elnonia.alphabet.operators;

import android.graphics.Color;
import android.graphics.Paint;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SlogsFreeGameOperator extends UniOperatorWithCache {

	public final static int CARD_COLOR = 0xFFFF;
	public final static int SAY_BUTTON_COLOR = 0xFF00FF;	
	
	/**
	 * One shared Paint, made transparent once in the static block and given to every say button.
	 */
	public static Paint TRANSPARENT_PAINT;
	
	static {
		TRANSPARENT_PAINT = new Paint();
		TRANSPARENT_PAINT.setColor(Color.TRANSPARENT);
	}
	
	public final static String SAY_BUTTON = "say_button";
	public final static String PLACE_ITEM_NAME = "place";
	
	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		layout.reset();
		
		Collections.shuffle(getItems());
		
		List<UniItem> result = new ArrayList<UniItem>();
		List<UniItem> cardItems = getItemsForName(PLACE_ITEM_NAME);
		List<UniItem> elementsItems = UniItemHelper.getUniItemsForGroup(getItems(), "element");
		
		sortItemsByOrderProperty(cardItems);
		
		for (UniItem card: cardItems) {
			card.getBitmap();
			// Each place card is re-flagged every round, adding "sticked" and removing "busy".
			UniItemHelper.addFlag(card, "sticked");
			UniItemHelper.removeFlag(card, "busy");
		}
				
		Map<Integer, List<UniItem>> lettersByColor = new HashMap<Integer, List<UniItem>>();		
		List<String> availableLetters = getAvailableLettersForSlogs(UniItemHelper.getUniItemsForGroup(getItems(), "sounds"));
		for (UniItem placeItem: cardItems) {
			List<String> lettersForCard = StringHelper.parseString(StringHelper.findProperty(placeItem.getFlags(), "letters"));
			lettersForCard.retainAll(availableLetters);			
			Collections.shuffle(lettersForCard);
			
			// The color flag is read as hex, so "FF00" gives 65280; a value that isn't hex makes
			// parseInt throw NumberFormatException.
			Integer color = Integer.parseInt(StringHelper.findProperty(placeItem.getFlags(), "color"), 16);
			int numLettersOnScreen = layout.getTotalItems(color);
			
			List<UniItem> itemsForPlace = new LinkedList<UniItem>();
			
			// The counter limits letters, not items: a letter with two element items of that name
			// adds both but uses one slot. With 3 places of this color and letters a, b, c, d, the
			// first three shuffled letters are taken.
			for (String letter: lettersForCard) {				
				if (numLettersOnScreen <= 0)
					break;
				
				itemsForPlace.addAll(UniItemHelper.getUniItemsForName(elementsItems, letter));
				numLettersOnScreen--;
			}
			
			for (UniItem item: itemsForPlace) {
				item.setFlags(null);
				item.getBitmap();
			}
			
			lettersByColor.put(color, itemsForPlace);
		}
		
		List<UniItem> sayButtons = UniItemHelper.getUniItemsForName(getItems(), SAY_BUTTON);
		for (UniItem item: sayButtons) {
			item.getBitmap();
			item.setPaint(TRANSPARENT_PAINT);
		}
		
		result.addAll(layout.putItemsOnPlaces(CARD_COLOR, cardItems));
		// HashMap iteration order is unspecified, so color groups enter the result in no fixed
		// order.
		for (Integer color: lettersByColor.keySet()) {
			result.addAll(layout.putItemsOnPlaces(color, lettersByColor.get(color)));
		}
		result.addAll(layout.putItemsOnPlaces(SAY_BUTTON_COLOR, sayButtons));
		layout.finalize(canvas);
		
		return result;
	}
	
	/**
	 * Returns both characters of every two-character sound name as one-character strings,
	 * duplicates kept; names "ba", "ab" and "a" give b, a, a, b, and an empty input gives an empty
	 * list.
	 */
	public static List<String> getAvailableLettersForSlogs(List<UniItem> allAvailableSounds) {
		List<String> allLetters = new LinkedList<String>();
		for (UniItem sound: allAvailableSounds) {
			String name = sound.getName();
			if (name == null || name.length() != 2)
				continue;
			allLetters.add("" + name.charAt(0));
			allLetters.add("" + name.charAt(1));
		}
		return allLetters;
	}

}
