/*
 * Builds a matching round that pairs pictures with syllable cards. The number of pairs is the
 * smaller of the picture-place and syllable-place counts, further bounded by the number of "pic"
 * items. For each pair, getEthalonCards picks a random "card_slog" item and the "card_pic" item of
 * the same name. The first syllable of the picture's "word" flag is drawn on the first of these,
 * and the picture is centered on a cached copy of the second. Both items share the syllable as
 * their group. Pictures are wrapped in WrongCorrectAnimationProxy and reshuffled, while syllable
 * cards keep the order of the shuffled pictures.
 */
package com.elnonia.alphabet.operators;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.Settings;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlogsPicsOperator extends ComplexItemsOperator {
	
	private final static int PIC_COLOR = 0xFF0000;
	private final static int SLOG_COLOR = 0xFF00;
	/**
	 * Static, so it is computed on the first call from the activity's Y ratio and then reused by
	 * every instance; ratio 0.5 gives "move_backstick_shift[-2:-110]", and the cast truncates
	 * toward zero.
	 */
	private static String cardShiftFlag = null;
	
	@Override
	public List<UniItem> reArrangeItems(UniCanvas canvas,
			UniItemLayout layout) {
		if (cardShiftFlag == null)
			cardShiftFlag = "move_backstick_shift[-2:" + (int) (-220.0F * Settings.getTransformRatioY(activity)) + "]";		
		
		layout.reset();
		clearUsedItems();		
		
		List<UniItem> resultSlogItems = new ArrayList<UniItem>();
		List<UniItem> resultPicItems = new ArrayList<UniItem>();
		
		// With 4 picture places and 3 syllable places, 3 pairs are built.
		int totalPairsNum = Math.min(
				layout.getTotalItems(PIC_COLOR),
				layout.getTotalItems(SLOG_COLOR));
		
		List<UniItem> picItems = getItemsForGroup("pic");
		Collections.shuffle(picItems);
		
		for (int i = 0; i < totalPairsNum && picItems.size() > i; i++) {			
			
			// Called once per pair, so each pair draws its own random card design.
			UniItem[] etalonCards = getEthalonCards(getItems());
			
			UniItem ethalonPicItem = picItems.get(i);
			// The shrink and shift are added as flags on the picture item itself.
			UniItemHelper.addFlag(ethalonPicItem, "ratio[0.7]shift[0:-20]");
			
			List<String> slogs = StringHelper.parseString(StringHelper.findProperty(ethalonPicItem.getFlags(), "word"));
			
			if (slogs.size() == 0)
				throw new RuntimeException("Unable to select wor for picture");
			
			// Only the first entry of the "word" flag is used, even when the word has more
			// syllables.
			String slog = slogs.get(0);
			
			UniItem slogItem = getUniCompositeItemForLetter(slog, true, etalonCards[0]);			
			resultSlogItems.add(slogItem);
			
			// The shared group, set here and on picItem below, is the only link between a syllable
			// card and its picture.
			slogItem.setGroup(slog);
			slogItem.setFlags(cardShiftFlag);
			slogItem.setName(slogs.get(0));
			
			UniCompositeItem picItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.CENTERED);
			picItem.addUniItem(getCachedUniItem(etalonCards[1]));
			picItem.addUniItem(ethalonPicItem);
			picItem.setGroup(slog);
			picItem.setName(ethalonPicItem.getName());			
			picItem.setFlags("not_movedstickedbordereddo_not_drop");
			resultPicItems.add(new WrongCorrectAnimationProxy(picItem));
		}
		
		Collections.shuffle(resultPicItems);
		
		List<UniItem> result = new ArrayList<UniItem>();
		result.addAll(layout.putItemsOnPlaces(PIC_COLOR, resultPicItems)); 
		result.addAll(layout.putItemsOnPlaces(SLOG_COLOR, resultSlogItems));
		
		layout.finalize(canvas);
		
		return result;
	}

	/**
	 * Picks a random "card_slog" item and the "card_pic" item with the same name, throwing when no
	 * such name matches. Returns the syllable card at index 0 and the picture card at index 1.
	 */
	private UniItem[] getEthalonCards(List<UniItem> items) {
		
		List<UniItem> cardSlogsItems = UniItemHelper.getUniItemsForGroup(items, "card_slog");
		List<UniItem> cardPicsItems = UniItemHelper.getUniItemsForGroup(items, "card_pic");		
		
		UniItem cardSlog = UniItemHelper.getRandomElement(cardSlogsItems, true);		
		UniItem cardPic = UniItemHelper.getUniItemForName(cardPicsItems, cardSlog.getName());
		
		if (cardPic == null)
			throw new RuntimeException("No pic found for name '" + cardSlog.getName() + "'");
		
		return new UniItem[] {cardSlog, cardPic};
	}
}
