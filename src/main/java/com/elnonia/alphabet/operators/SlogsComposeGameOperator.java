/*
 * Builds one round of a syllable-composing game. "place" items are taken in order-property order,
 * and each picks a random answer letter from its "letters" flag, kept only if that letter occurs
 * in some two-character "sounds" name. Each place yields a fixed card named after that letter and
 * the matching "element" letter item, and the place's other letters become distractors for spare
 * letter slots. The answer letters, joined in place order, become the group of every "say_button"
 * item. Cards, letters and buttons then fill the layout places of their own colors, and the layout
 * is finalized.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.operators.UniOperatorWithCache;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SlogsComposeGameOperator extends UniOperatorWithCache {

	/**
	 * The three colors pick which layout places each kind of item fills; the count of
	 * letter-colored places also caps how many letters appear.
	 */
	public final static int LETTER_COLOR = 0xFF0000;
	public final static int CARD_COLOR = 0xFF00;
	public final static int SAY_BUTTON_COLOR = 0xFF00FF;
	
	public final static String SAY_BUTTON = "say_button";
	public final static String PLACE_GROUP_NAME = "place";
	
	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		layout.reset();
		
		Collections.shuffle(getItems());
		
		List<UniItem> ethalonCardItems = getItemsForGroup(PLACE_GROUP_NAME);
		List<UniItem> alphabetItems = getItemsForGroup("element");
				
		List<UniItem> cards = new LinkedList<UniItem>();
		List<UniItem> letters = new LinkedList<UniItem>();
		List<String> acceptableLetters = new LinkedList<String>();
		String answerSlog = "";
		
		// Sorting fixes the place order, so answerSlog is built from the first place onward;
		// answers "b" then "a" give "ba".
		sortItemsByOrderProperty(ethalonCardItems);
		// Holds both characters of every two-character sound name, duplicates included, so
		// retainAll below keeps a place letter only if some syllable uses it.
		List<String> availableLetters = SlogsFreeGameOperator.getAvailableLettersForSlogs(UniItemHelper.getUniItemsForGroup(getItems(), "sounds"));
		
		for (UniItem ethalonCard: ethalonCardItems) {
			List<String> lettersForPlace = StringHelper.parseString(StringHelper.findProperty(ethalonCard.getFlags(), "letters"));
			lettersForPlace.retainAll(availableLetters);			
			// An empty list here aborts the round, even when the flag exists but none of its
			// letters appear in any syllable.
			if (lettersForPlace.size() == 0)
				throw new RuntimeException("Flag 'letters' is mandatory for item 'place'");
			// Math.random() stays below 1, so a list of 3 yields index 0, 1 or 2.
			String answerLetter = lettersForPlace.get((int)(lettersForPlace.size() * Math.random()));
			// Dropping the answer keeps it out of the distractors gathered below; remove(Object)
			// drops only the first occurrence.
			lettersForPlace.remove(answerLetter);
			
			UniItem card = getCachedUniItem(ethalonCard); 
			card.setName(answerLetter);
			card.setFlags("stickednot_movedbordered");
			
			acceptableLetters.addAll(lettersForPlace);
			cards.add(card);
			
			UniItem letter = UniItemHelper.getUniItemForName(alphabetItems, answerLetter);
			answerSlog += answerLetter;
			letter.getBitmap();
			letter.setFlags(null);
			letters.add(letter);
		}
		
		Collections.shuffle(acceptableLetters);
		
		int numLettersOnScreen = layout.getTotalItems(LETTER_COLOR);
		
		// Adds distractors until the letter places are full or distractors run out. Two places
		// with three letters each give 2 answers and 4 distractors; with 5 letter places, 3
		// distractors are added.
		for (int i = 0; numLettersOnScreen > letters.size() && i < acceptableLetters.size(); i++) {
			UniItem letter = UniItemHelper.getUniItemForName(alphabetItems, acceptableLetters.get(i));
			letter.getBitmap();
			letter.setFlags(null);
			letters.add(letter);
		}
		
		Collections.shuffle(letters);
		
		List<UniItem> sayButtons = UniItemHelper.getUniItemsForName(getItems(), SAY_BUTTON);
		for (UniItem sayButton: sayButtons) {
			sayButton.setGroup(answerSlog);
		}
		
		List<UniItem> result = new ArrayList<UniItem>();
		// The result lists cards first, then letters, then say buttons, matching the order of
		// these calls.
		result.addAll(layout.putItemsOnPlaces(CARD_COLOR, cards));
		result.addAll(layout.putItemsOnPlaces(LETTER_COLOR, letters));
		result.addAll(layout.putItemsOnPlaces(SAY_BUTTON_COLOR, sayButtons));
		layout.finalize(canvas);
		
		return result;
	}
}
