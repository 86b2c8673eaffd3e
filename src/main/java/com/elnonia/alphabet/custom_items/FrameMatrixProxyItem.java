/*
 * Drives a matrix animation on a wrapped item, one frame per draw call. Subclasses supply each
 * frame's matrix, the frame that ends the run and a completion hook; start() and stop() only set
 * the frame counter. Each draw either applies the next frame's matrix or passes the current matrix
 * to correctMatrixToItemPosition, and only then does the parent draw.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Matrix;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.special_uni_items.MatrixProxyItem;

public abstract class FrameMatrixProxyItem extends MatrixProxyItem {

    /**
     * -1 means idle; 0 and up is the frame applied on the next draw.
     */
    private int currentFrame = -1;

    abstract protected void onAnimationFinished();

    abstract protected Matrix getMatrixForFrame(int frame);

    abstract protected boolean isLastFrame(int frame);

    public FrameMatrixProxyItem(UniItem item) {
        super(item, false);
    }

    public final void stop() {
        currentFrame = -1;
    }

    public final void start() {
        currentFrame = 0;
    }

    @Override
    public void onSurfaceDraw(UniCanvas canvas) {
        // The end check runs before any matrix is applied, so the frame it accepts is never drawn:
        // with an end at 5, frames 0 to 4 are shown.
        if (isLastFrame(currentFrame)) {
            currentFrame = -1;
            onAnimationFinished();
            correctMatrixToItemPosition(x, y, getItem(), getMatrix());
        } else {
            if (currentFrame >= 0) {
                setMatrix(getMatrixForFrame(currentFrame));
                currentFrame ++;
            } else {
                correctMatrixToItemPosition(x, y, getItem(), getMatrix());
            }
        }
        super.onSurfaceDraw(canvas);
    }
}
