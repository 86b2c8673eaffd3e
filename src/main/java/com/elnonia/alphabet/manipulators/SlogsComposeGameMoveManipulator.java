/*
 * Runs a syllable-building game in which letters are dragged onto places. Taking a letter records
 * its starting corner in an init_position flag. A drop that lands near a place with the same name
 * fixes the letter; any other drop sends it back to that corner. prepare resets a counter of
 * correct drops, and the win sound plays when it reaches two. Touches play the letter's sound, and
 * the say button plays the sound named after its group.
 */
package com.elnonia.alphabet.manipulators;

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

public class SlogsComposeGameMoveManipulator extends StickMoveManipulator {

	public static final String INIT_POSITION_TAG = "init_position";

	public static final String WIN_SOUND = "win_sound";

	/**
	 * Correct drops since the last prepare; the win sound plays only at the second one.
	 */
	private int numCorrectLetters;

	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items,
	CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, items, activity);
		numCorrectLetters = 0;
	}

	@Override
	protected void onTouchItem(UniItem touchItem, int x, int y) {

		// play slog sound if 'sound' button pressed
		if ("say_button".equals(touchItem.getName())) {
			// Sound items are looked up by the button's group, and only the first is played.
			List<UniItem> slogSounds = getSoundItemsForName(touchItem.getGroup());
			if (slogSounds.size() > 0) {
				SoundHelper.playItems(slogSounds.get(0));
			}
		}

		// if touching item is a letter then play its sound
		List<UniItem> soundItems = getSoundItemsForName(touchItem.getName());
		if (!soundItems.isEmpty()) {
			SoundHelper.playItems(soundItems.get(0));
		}

		super.onTouchItem(touchItem, x, y);
	}

	@Override
	protected String onTakeItem(UniItem touchItem) {
		// adding init_position[x;y] flag to touching item
		String initPosition = StringHelper.findProperty(touchItem.getFlags(), INIT_POSITION_TAG);
		// The flag is added only once, so later moves do not overwrite the letter's original spot;
		// an example flag is init_position[120;340].
		if (StringHelper.isEmpty(initPosition)) {
			Rect r = touchItem.getRect();
			UniItemHelper.addFlag(touchItem, INIT_POSITION_TAG + "[" + r.left + ";" + r.top + "]");
		}

		return super.onTakeItem(touchItem);
	}

	@Override
	protected String onDropItem(UniItem touchItem) {
		String result = super.onDropItem(touchItem);

		if (result != null) {
			UniItem placeItem = getNearItem(touchItem);
			// Matching is by name, so a letter named "a" sticks only near a place named "a".
			if (!StringHelper.equalsStrings(placeItem.getName(), touchItem.getName())) {
				returnItemToInitPosition(touchItem);
			} else {
				// fixing item position so it cannot be moved again
				numCorrectLetters++;
				// Marking the letter not_moved keeps it from being dragged again.
				touchItem.setFlags("not_moved");

				if (numCorrectLetters == 2) {
					SoundHelper.playResource(getSoundResIDForPropertyName(WIN_SOUND));
				}
			}
		} else {
			// A drop that the parent rejects also sends the letter back.
			returnItemToInitPosition(touchItem);
		}

		return null;
	}

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new SlogsComposeGameMoveManipulator();
	}

	/**
	 * Returns touching item to it initial position
	 */
	private void returnItemToInitPosition(UniItem touchItem) {
		String initPosition = StringHelper.findProperty(touchItem.getFlags(), INIT_POSITION_TAG);
		// Without a recorded position the letter stays where it was dropped; the first two parsed
		// values are the left and top written by onTakeItem.
		if (initPosition != null) {
			List<String> xyPair = StringHelper.parseString(initPosition);
			touchItem.moveTo(Integer.parseInt(xyPair.get(0)), Integer.parseInt(xyPair.get(1)));
		}
	}

	/**
	 * Plays the question sound named after the joined names of the places.
	 */
	@Override
	protected void sayQuestion(UniItem... additionalQuestionItems) {

		// Places are taken by group here and concatenated in prepared-list order; places named "m"
		// then "a" select the sound named "ma".
		List<UniItem> plases = UniItemHelper.getUniItemsForGroup(getPreparedItems(), "place");

		String answer = "";
		for (UniItem place : plases) {
			answer += place.getName();
		}
		// With no places, the parent's question plays with no extra item; if the joined name has
		// no sound, nothing plays.
		if (!answer.equals("")) {
			List<UniItem> sounds = getSoundItemsForName(answer);
			if (sounds.size() > 0) {
				super.sayQuestion(sounds.get(0));
			}
		} else {
			super.sayQuestion();
		}
	}

}
