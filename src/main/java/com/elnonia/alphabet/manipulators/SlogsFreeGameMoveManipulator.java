/*
 * Runs a free syllable game. Letters are dragged onto places whose letters flag lists the letters
 * each accepts, and an occupied place carries a busy[letter] flag. When every place is busy, the
 * letters joined in place order must name a sound item. If one exists, the win sound plays and the
 * say button fades in; if not, the last letter goes back to its initial position. onSurfaceDraw
 * steps currentAlpha toward targetAlpha to fade the button, and rejected drops free the place the
 * letter came from and hide the button.
 */
package com.elnonia.alphabet.manipulators;

import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.alphabet.tmp.StickMoveManipulator;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.SoundHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.List;

public class SlogsFreeGameMoveManipulator extends StickMoveManipulator {

	public static final String INIT_POSITION_TAG = "init_position";

	/**
	 * Flag on a place that holds the name of the letter on it, for example busy[b].
	 */
	public static final String PLACE_BUZY_FLAG = "busy";

	private static final int ALPHA_SHOWN = 0xFF;
	private static final int ALPHA_HIDDEN = 0;

	public static final String WIN_SOUND = "win_sound";

	public Paint sayButtonPaint;
	/**
	 * Each frame moves currentAlpha by alphaStep toward targetAlpha; the result is applied to the
	 * say button's paint.
	 */
	public int currentAlpha;
	public int targetAlpha;
	public int alphaStep;
	
	private UniItem sayButtonItem = null;

	public SlogsFreeGameMoveManipulator() {
		sayButtonPaint = new Paint();
		// Starting at 10 with a hidden target, the first drawn frame fades straight to 0.
		currentAlpha = 10;
		targetAlpha = ALPHA_HIDDEN;
		alphaStep = 40;
	}

	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items,
			CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, items, activity);
		// The say button is looked up again at the first drop after prepare.
		sayButtonItem = null;
		targetAlpha = ALPHA_HIDDEN;
	}

	@Override
	protected String onTakeItem(UniItem touchItem) {
		// adding init_position[x;y] flag to touching item
		String initPosition = StringHelper.findProperty(touchItem.getFlags(), INIT_POSITION_TAG);
		if (StringHelper.isEmpty(initPosition)) {
			Rect r = touchItem.getRect();
			UniItemHelper.addFlag(touchItem, INIT_POSITION_TAG + "[" + r.left + ";" + r.top + "]");
		}

		return super.onTakeItem(touchItem);
	}

	@Override
	protected String onDropItem(UniItem touchItem) {
		String result = super.onDropItem(touchItem);
		
		if (sayButtonItem == null) {
			// The button must be among the last touched items; marking it not_moved keeps it fixed
			// in place.
			sayButtonItem = UniItemHelper.getUniItemForName(getLastTouchedItems(), "say_button");
			sayButtonItem.setFlags("not_moved");
		}

		if (result != null) {
			
			// player made a move
			UniItem placeItem = getNearItem(touchItem);
			String buzyTag = StringHelper.findProperty(placeItem.getFlags(), PLACE_BUZY_FLAG);
			
			// A place accepts a letter when it is free or already holds the same letter name, and
			// only if its letters flag contains that name.
			if ((StringHelper.isEmpty(buzyTag)
					|| StringHelper.equalsStrings(buzyTag, touchItem.getName()))
					&& typeEquals(touchItem, placeItem)) {
				// A letter moved from another place leaves that place free.
				UniItem takePlaceItem = getNearItemForRect(touchItem, getLastTakePosition());
				if (takePlaceItem != null && takePlaceItem != placeItem) {
					// The pattern strips busy[...] whose content is lowercase letters or digits.
					UniItemHelper.removeFlag(takePlaceItem, PLACE_BUZY_FLAG + "\\[[0-9a-z]*\\]");
				}
				UniItemHelper.addFlag(placeItem, PLACE_BUZY_FLAG + "[" + touchItem.getName() + "]");
				
				boolean allPlacesWereBuzy = true;
				List<UniItem> places = UniItemHelper.getUniItemsForName(getLastTouchedItems(), "place");
				for (UniItem item: places) {
					// One place without busy is enough to make this false.
					if (!UniItemHelper.hasFlag(item, PLACE_BUZY_FLAG)) {
						allPlacesWereBuzy = false;
					}
				}
				
				UniItem soundSlogItem = getSoundSlogItem();
				// All places are full, but the joined letters name no sound. The letter goes back
				// and the target place's busy flag is stripped so it can be filled again, while
				// targetAlpha keeps its value.
				if (allPlacesWereBuzy && soundSlogItem == null && placeItem != null) {
					returnItemToInitPosition(touchItem);
					String flags = placeItem.getFlags();
			    	int buzyPos = flags.indexOf(PLACE_BUZY_FLAG);
			    	if (buzyPos >= 0) {
			    		placeItem.setFlags(flags.replaceAll(PLACE_BUZY_FLAG + "\\[[0-9a-z]*\\]", ""));
			    	}
			    	return null;
				}
				
				// The win sound plays only while the target is hidden, so a drop while the button
				// is already shown does not repeat it.
				if (targetAlpha == ALPHA_HIDDEN && allPlacesWereBuzy) {
					SoundHelper.playResource(getSoundResIDForPropertyName(WIN_SOUND));
				}
				targetAlpha = allPlacesWereBuzy ? ALPHA_SHOWN : ALPHA_HIDDEN;
				
			} else {
				// A refused drop falls through to the freeing and returning block below.
				result = null;
			}
		}
		if (result == null) {
			// A drop away from any place, or onto a place that refuses the letter, frees the place
			// the letter was taken from and hides the say button.
			UniItem placeItem = getNearItemForRect(touchItem, getLastTakePosition());
			// remove flag for buzy place
			if (placeItem != null) {
				String flags = placeItem.getFlags();
				if (flags != null) {
					int buzyPos = flags.indexOf(PLACE_BUZY_FLAG);
			    	if (buzyPos >= 0) {
			    		placeItem.setFlags(flags.replaceAll(PLACE_BUZY_FLAG + "\\[[0-9a-z]*\\]", ""));
			    		// Freeing a place also hides the say button, because the board can no
			    		// longer be complete.
			    		targetAlpha = ALPHA_HIDDEN;
			    	}
				}
			}
			returnItemToInitPosition(touchItem);
		}

		return null;
	}

	/**
	 * Returns touching item to it initial position
	 */
	private void returnItemToInitPosition(UniItem touchItem) {
		String initPosition = StringHelper.findProperty(touchItem.getFlags(), INIT_POSITION_TAG);
		if (initPosition != null) {
			List<String> xyPair = StringHelper.parseString(initPosition);
			touchItem.moveTo(Integer.parseInt(xyPair.get(0)), Integer.parseInt(xyPair.get(1)));
		}
	}

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new SlogsFreeGameMoveManipulator();
	}

	private boolean typeEquals(UniItem touchItem, UniItem item) {
		// Containment is by substring: letters[abc] accepts "a" and also a letter named "bc".
		String flagValue = StringHelper.findProperty(item.getFlags(), "letters");
		if (flagValue != null && flagValue.contains(touchItem.getName())) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		// With alphaStep 40, fading from 0 to 255 takes seven frames: 40, 80, 120, 160, 200, 240,
		// then 280 clamped to 255.
		if (targetAlpha != currentAlpha) {
			if (targetAlpha > currentAlpha) {
				currentAlpha += alphaStep;
				if (currentAlpha > targetAlpha) {
					currentAlpha = targetAlpha;
				}
			}
			if (targetAlpha < currentAlpha) {
				currentAlpha -= alphaStep;
				if (currentAlpha < targetAlpha) {
					currentAlpha = targetAlpha;
				}
			}

			// Before the button is found, alpha still steps, but no paint is applied.
			if (sayButtonItem != null) {
				sayButtonPaint.setAlpha(currentAlpha);
				sayButtonItem.setPaint(sayButtonPaint);
			}
		}
		
		super.onSurfaceDraw(canvas);
	}
	
	@Override
	protected void onTouchItem(UniItem touchItem, int x, int y) {
		
		// A touch inside the button's rect plays the syllable, whichever item was reported as
		// touched.
		if (sayButtonItem != null 
				&& sayButtonItem.getRect().contains(x, y)) {
			UniItem soundSlogItem = getSoundSlogItem();
			if (soundSlogItem != null) {
				SoundHelper.playItems(soundSlogItem);
			}
		}

		// if touching item is a letter then play its sound
		List<UniItem> soundItems = getSoundItemsForName(touchItem.getName());
		if (!soundItems.isEmpty()) {
			SoundHelper.playItems(soundItems.get(0));
		}

		super.onTouchItem(touchItem, x, y);
	}
	
	private UniItem getSoundSlogItem() {
		String slog = "";
		List<UniItem> places = UniItemHelper.getUniItemsForName(getLastTouchedItems(), "place");
		for (UniItem place : places) {
			// Each place adds the content of its busy flag, so places with busy[m] and busy[a]
			// give "ma".
			slog += StringHelper.findProperty(place.getFlags(), PLACE_BUZY_FLAG);
		}
		List<UniItem> soundSlog = getSoundItemsForName(slog);
		if (soundSlog.size() > 0) {
			return soundSlog.get(0);
		}
		return null;
	}

}
