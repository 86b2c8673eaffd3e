/*
 * Animates one wrapped item by matrix for the "wrong", "finish" and "correct" messages. Each
 * animation maps a frame index to a new Matrix, signals its end, and stores what getMessage hands
 * it for onAnimationFinished to use later. Wrong and correct pass the message on and may say the
 * item's name afterwards. Finish holds the message back and may forward it once the item has spun
 * away.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Matrix;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.manipulation.DefaultItemManipulation;
import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.SoundHelper;

import java.util.List;

/**
 * Proxy which plays matrix animations for the 'wrong', 'finish' and 'correct' messages.
 */
public class WrongCorrectAnimationProxy extends CompositeFrameMatrixProxyItem {
	
	// USED DESCRIPTOR PROPERTIES
	public static final String say_name_after_finishing = "say_name_after_finishing";

	/**
	 * draws wrong animation
	 * <p/>
	 * - shrinks the item a little and scales it back (jump)
	 */
	private static class WrongMatrixAnimation implements MatrixAnimation {

		/**
		 * Jump
		 */
		private final static float[] wrongJumpFrames = new float[]{1, 0.95f, 0.9f, 0.85f, 0.9f, 0.95f, 1};

		/**
		 * Captured in getMessage; while it is null onAnimationFinished does nothing, and only a
		 * DefaultItemManipulation leads to the name being said.
		 */
		private UniItemManipulation manipulator = null;

		@Override
		public Matrix getMatrixForFrame(int currentFrame, int x, int y, UniItem item) {

			final Matrix m = new Matrix();
			// Uniform scale taken from the table; e.g. frame 3 gives 0.85, the lowest point of the
			// dip from 1 and back to 1.
			final float scale = wrongJumpFrames[currentFrame];
			m.setScale(scale, scale);

			correctMatrixToItemPosition(x, y, item, m);
			return m;
		}

		@Override
		public boolean isLastFrame(int currentFrame) {
			// True one step past the last valid index: with seven scales, frames 0 to 6 are drawn
			// and frame 7 ends the animation.
			return currentFrame == wrongJumpFrames.length;
		}

		@Override
		public void onAnimationFinished(UniItem item) {
			if (manipulator != null && manipulator instanceof DefaultItemManipulation) {
				sayItemName(item.getName(), manipulator);
			}
		}

		@Override
		public String getMessage(OnManipulationActionListener listener, String message, UniItemManipulation manipulator) {
			// Keeps the manipulator for onAnimationFinished and returns the message unchanged.
			this.manipulator = manipulator;
			return message;
		}
	}

	/**
	 * draws finish animation
	 * <p/>
	 * - rotates the item while shrinking it to nothing
	 */
	private static class FinishMatrixAnimation implements MatrixAnimation {

		/**
		 * Rotation angles
		 */
		private final static float[] rotationFrames = new float[]{0, 30, 60, 90, 120, 150, 180, 210, 240};
		/**
		 * Must have the same length as rotationFrames. isLastFrame checks only rotationFrames, while
		 * both arrays are read with the same index. The final scale of 0 leaves the item invisible
		 * at 240 degrees.
		 */
		private final static float[] scaleFrames = new float[]{1, 0.9f, 0.8f, 0.7f,0.6f,0.5f,0.4f, 0.3f, 0};

		/**
		 * if enabled, forwards the message to the listener after animation
		 */
		private final boolean sendFinishMessage;
		private UniItemManipulation manipulator;

		private OnManipulationActionListener listener;
		private String message;

		public FinishMatrixAnimation(boolean sendFinishMessage) {
			this.sendFinishMessage = sendFinishMessage;
		}

		@Override
		public Matrix getMatrixForFrame(int currentFrame, int x, int y, UniItem item) {

			final Matrix m = new Matrix();

			// Both tables share the index; e.g. frame 4 scales to 0.6 and then, because postRotate
			// follows setScale, rotates the scaled image by 120 degrees about the origin before
			// the position correction.
			final float rotate = rotationFrames[currentFrame];
			final float scale = scaleFrames[currentFrame];
			m.setScale(scale,scale);
			m.postRotate(rotate);

			correctMatrixToItemPosition(x, y, item, m);
			return m;
		}

		@Override
		public boolean isLastFrame(int currentFrame) {
			// Ends after nine frames, 0 to 8, so scaleFrames is never read past this length.
			return currentFrame == rotationFrames.length;
		}

		@Override
		public void onAnimationFinished(UniItem item) {
			// Forwards the withheld message only when enabled at construction and getMessage has
			// supplied both a listener and a non-null message.
			if (sendFinishMessage && this.listener != null && message != null) {
				this.listener.onMessage(message);
			}
		}

		@Override
		public String getMessage(OnManipulationActionListener listener, String message, UniItemManipulation manipulator) {
			this.listener = listener;
			this.message = message;
			this.manipulator = manipulator;
			// Returning null withholds the message while the animation plays; it is kept for
			// onAnimationFinished instead.
			return null;
		}
	}

	/**
	 * Same seven-frame dip as the wrong animation and the same optional name saying at the end, as
	 * a separate instance registered under "correct".
	 */
	private static class CorrectMatrixAnimation implements MatrixAnimation {

		/**
		 * Jump
		 */
		private final static float[] correctJumpFrames = new float[]{1, 0.95f, 0.9f, 0.85f, 0.9f, 0.95f, 1};

		private UniItemManipulation manipulator = null;


		@Override
		public Matrix getMatrixForFrame(int currentFrame, int x, int y, UniItem item) {

			final Matrix m = new Matrix();
			final float scale = correctJumpFrames[currentFrame];
			m.setScale(scale, scale);

			correctMatrixToItemPosition(x, y, item, m);
			return m;
		}

		@Override
		public boolean isLastFrame(int currentFrame) {
			return currentFrame == correctJumpFrames.length;
		}

		@Override
		public void onAnimationFinished(UniItem item) {
			if (manipulator != null && manipulator instanceof DefaultItemManipulation) {
				sayItemName(item.getName(), manipulator);
			}
		}

		@Override
		public String getMessage(OnManipulationActionListener listener, String message, UniItemManipulation manipulator) {
			this.manipulator = manipulator;
			return message;
		}
	}

	/**
	 * The callers have already checked the manipulator type, so the cast holds; the first sound
	 * item for the name plays only when the properties contain say_name_after_finishing set to
	 * "true" in any letter case, and nothing plays with no sound items or no properties.
	 */
	private static void sayItemName(String itemName, UniItemManipulation manipulator) {

		final DefaultItemManipulation itemManipulator = (DefaultItemManipulation) manipulator;
		final List<UniItem> soundItems = itemManipulator.getSoundItemsForName(itemName);
		if (soundItems.size() > 0 && manipulator.getProperties() != null
				&& "true".equalsIgnoreCase(manipulator.getProperties().get(say_name_after_finishing))) {
			SoundHelper.playItems(soundItems.get(0));
		}
	}

	public WrongCorrectAnimationProxy(UniItem item) {
		// Defaults to forwarding the finish message to the listener after the finish animation.
		this(item, true);
	}

	public WrongCorrectAnimationProxy(UniItem item, boolean sendFinishMessage) {
		super(item);
		// Each proxy gets its own animation instances, since they hold per-message state.
		this.addMatrixAnimation("wrong", new WrongMatrixAnimation());
		this.addMatrixAnimation("finish", new FinishMatrixAnimation(sendFinishMessage));
		this.addMatrixAnimation("correct", new CorrectMatrixAnimation());
	}

	@Override
	public String toString() {
		return "WrongCorrectProxy[" + getItem() + "]";
	}

}
