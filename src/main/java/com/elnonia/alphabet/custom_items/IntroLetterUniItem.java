/*
 * Makes a wrapped letter item scale on the "wrong" touch message, alternating between shrinking
 * and growing on each run. The single registered animation walks the five sizes one per frame,
 * flips its direction when the run ends and passes the message on unchanged.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Matrix;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;

public class IntroLetterUniItem extends CompositeFrameMatrixProxyItem {

    private static class ExpandAnimation implements MatrixAnimation {

        /**
         * Owned by one item, so each item keeps its own direction.
         */
        private boolean expanded = false;

        @Override
        public Matrix getMatrixForFrame(int frame, int x, int y, UniItem item) {
            Matrix matrix = new Matrix();
            // Read backwards while not expanded: the first run scales 3.0, 2.5, 2.0, 1.5, 1.0,
            // then the flag flips and the next run scales 1.0 up to 3.0.
            float size = sizeFrames[ expanded ? frame: sizeFrames.length - frame - 1];
            matrix.setScale(size, size);
            correctMatrixToItemPosition(x, y, item, matrix);
            return matrix;
        }

        @Override
        public boolean isLastFrame(int frame) {
            // Frame 5, one past the last size, ends the run, so it is never used as an index.
            return frame == sizeFrames.length;
        }

        @Override
        public void onAnimationFinished(UniItem item) {
            expanded = !expanded;
        }

        @Override
        public String getMessage(OnManipulationActionListener listener, String message, UniItemManipulation helper) {
            return message;
        }
    }

    private static final float[] sizeFrames = new float[] {1.0f, 1.5f, 2.0f, 2.5f, 3.0f};

    public IntroLetterUniItem(UniItem item) {
        super(item);
        addMatrixAnimation("wrong", new ExpandAnimation());
    }
}
