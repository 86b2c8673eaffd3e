/*
 * Answers a touch on the items with "finish" when any touched item carries the correct flag and
 * with "wrong" otherwise, the names WrongCorrectAnimationProxy registers animations under, and
 * plays a matching sound. prepare turns the sound properties into sound pool ids, and sayQuestion
 * can add the correct item's spoken name to the question.
 */
package com.elnonia.alphabet.manipulators;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.manipulation.TouchDefaultManipulation;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.sounds.GameSoundPool;

import java.util.List;

public class CorrectTouchManipulator extends TouchDefaultManipulation {

	// DESCRIPTOR PROPERTIES
	public interface Properties {
		String SAY_NAME_AFTER_QUESTION = "say_name_after_question";
	}

	// CONSTS
	public static final String CORRECT_FLAG = "correct";

	// SOUNDS
	private int correctSound = -1;
	/**
	 * Each holds -1 when its property gives no resource, otherwise the id returned by
	 * GameSoundPool.load.
	 */
	private int wrongSound = -1;
	private int unknownSound = -1;

	@Override
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> list, CommonSurfaceActivity activity) {
		super.prepare(canvas, itemLayout, list, activity);

		// A negative id from the property lookup means no sound, so loading is skipped and the
		// field stays negative.
		wrongSound = getSoundResIDForPropertyName("wrong_touch_sound");
		if (wrongSound >= 0) {
			wrongSound = GameSoundPool.load(wrongSound);
		}
		unknownSound = getSoundResIDForPropertyName("unknown_touch_sound");
		if (unknownSound >= 0) {
			unknownSound = GameSoundPool.load(unknownSound);
		}
		correctSound = getSoundResIDForPropertyName("correct_touch_sound");
		if (correctSound >= 0) {
			correctSound = GameSoundPool.load(correctSound);
		}
	}

	@Override
	public UniItemManipulation getNewObject(String property, CommonSurfaceActivity activity) {
		return new CorrectTouchManipulator();
	}

	@Override
	protected String onSurfaceTouchItem(List<UniItem> selected, List<UniItem> list) {

		String returnValue = null;
		// touched correct item
		for (UniItem uniItem : selected) {
			// The correct sound plays once per correct item in the selection, and a correct item
			// wins even if other touched items are wrong.
			if (UniItemHelper.hasFlag(uniItem, CORRECT_FLAG)) {
				// play correct sound
				if (correctSound >= 0) {
					GameSoundPool.play(correctSound);
				}
				returnValue = "finish";
			}
		}

		// wrong item
		if (returnValue == null) {
			if (selected.size() > 0) {

				returnValue = "wrong";
				// play wrong or unknown sound
				GameSoundPool.play(UniItemHelper.hasFlag(selected.get(0), "wrong") ? wrongSound : unknownSound);
			}
		}
		// Null when nothing was touched.
		return returnValue;

	}

	/**
	 * If the 'say_name_after_question' property is set, says the name of the correct item with the question
	 */
	@Override
	protected void sayQuestion(UniItem... additionalQuestionItems) {

		if (getBooleanProperty(Properties.SAY_NAME_AFTER_QUESTION)) {
			// find correct item
			UniItem correctItem = null;

			// The first prepared item with the correct flag is used; if it has no sound items the
			// question is said without extras.
			for (UniItem uniItem : this.getPreparedItems()) {
				if (UniItemHelper.hasFlag(uniItem, CorrectTouchManipulator.CORRECT_FLAG)) {
					correctItem = uniItem;
					break;
				}
			}

			if (correctItem != null) {
				// SAY NAME
				final List<UniItem> textSoundItems = getSoundItemsForName(correctItem.getName());
				if (textSoundItems.size() != 0) {
					super.sayQuestion(textSoundItems.get(0));
					return;
				}
			}
		}
		super.sayQuestion();
	}
}
