/*
 * Holds a break item and a position, yet draws nothing and reports no bounds. Drawable, bitmap,
 * paint and matrix access all throw, so callers can only move, clone and destroy it.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.uni.CommonUniItemImpl;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

public class NewPuzzleUniItem extends CommonUniItemImpl implements UniItem {

    private UniItem breakItem;
    private int x;
    private int y;


    public NewPuzzleUniItem(UniItem breakItem) {
        this.breakItem = breakItem;
    }

    @Override
    public void onSurfaceDestroy() {
        // After this, createClon builds a clone with a null break item.
        breakItem = null;
    }

    @Override
    public void onSurfaceDraw(UniCanvas canvas) {
    }

    @Override
    public int getDrawable() {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void setDrawable(int drawable) {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void setPaint(Paint paint) {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public Bitmap getBitmap() {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        throw new RuntimeException("Unimplemented...");
    }

    @Override
    public void moveTo(int x, int y) {
        this.x = x; this.y = y;
    }

    @Override
    public Rect getRect() {
        // Callers that read bounds must handle null here.
        return null;
    }

    @Override
    public UniItem createClon() {
        // The clone shares the same break item but starts at the default 0,0 position, since the
        // stored x and y are not copied.
        return new NewPuzzleUniItem(breakItem);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        throw new RuntimeException("Unimplemented...");
    }
}
