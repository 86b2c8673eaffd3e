/*
 * Lets one wrapped item run different frame-by-frame matrix animations, chosen by touch message.
 * Animations are registered per message in a map. A touch looks up its message, restarts the frame
 * counter through start() and lets the chosen animation rewrite the message handed back to the
 * caller. The parent's frame loop then asks the current animation for each frame's matrix and
 * whether a frame ends the run, and reports completion back to it with the wrapped item.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Matrix;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniItemTouchable;
import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;

import java.util.HashMap;
import java.util.Map;

public class CompositeFrameMatrixProxyItem extends FrameMatrixProxyItem implements UniItemTouchable {

    /**
     * One animation: a matrix per frame, the frame that ends the run, a completion hook and the
     * message to pass on once it starts.
     */
    public static interface MatrixAnimation {
        public Matrix getMatrixForFrame(int frame, int x, int y, UniItem item);

        public boolean isLastFrame(int frame);

        public void onAnimationFinished(UniItem item);

        String getMessage(OnManipulationActionListener listener, String message, UniItemManipulation helper);
    }

    private Map<String, MatrixAnimation> matrixAnimations = new HashMap<String, MatrixAnimation>();
    private MatrixAnimation currentMatrixAnimation = null;

    public CompositeFrameMatrixProxyItem(UniItem item) {
        super(item);
    }

    /**
     * A second registration under the same message replaces the first.
     */
    public final void addMatrixAnimation(String message, MatrixAnimation matrixAnimation) {
        matrixAnimations.put(message, matrixAnimation);
    }

    @Override
    protected final Matrix getMatrixForFrame(int frame) {
        return (currentMatrixAnimation != null ? currentMatrixAnimation.getMatrixForFrame(frame, x, y, getItem()): null);
    }

    @Override
    protected final boolean isLastFrame(int frame) {
        return (currentMatrixAnimation != null ? currentMatrixAnimation.isLastFrame(frame) : false);
    }

    @Override
    public String touch(String message, int x, int y, OnManipulationActionListener manipulationListener, UniItemManipulation helper) {
        // A message with no registered animation sets the current one to null, so the frame
        // callbacks then answer null and false and the message passes through unchanged.
        currentMatrixAnimation = matrixAnimations.get(message);
        if (currentMatrixAnimation != null) {
            start();
            message = currentMatrixAnimation.getMessage(manipulationListener, message, helper);
        }
        return message;
    }

    @Override
    public void onSurfaceDestroy() {
        super.onSurfaceDestroy();
        // Clears the registered animations after the parent's teardown, so none remain for later
        // touches.
        matrixAnimations.clear();
    }

    @Override
    protected void onAnimationFinished() {
        if (currentMatrixAnimation != null) {
            currentMatrixAnimation.onAnimationFinished(getItem());
        }
    }
}
