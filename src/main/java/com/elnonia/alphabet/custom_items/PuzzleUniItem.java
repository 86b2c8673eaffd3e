/*
 * Cuts one piece out of a picture item for a puzzle. At construction the source item is drawn
 * once, shifted by the given offsets, into an offscreen bitmap the size of the break item's
 * bounds. Afterwards the piece only draws that bitmap at its own position, and its bounds follow
 * the break item's size. Drawable, bitmap, paint and matrix access throw.
 */
package com.elnonia.alphabet.custom_items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.uni.CommonUniItemImpl;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.ProxyUniCanvas;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

public class PuzzleUniItem extends CommonUniItemImpl implements UniItem {

    private UniItem item;
    private UniItem breakItem;

    private int x = 0;
    private int y = 0;

    private int offsetX;
    private int offsetY;

    private Bitmap bitmap = null;

    private Rect rect;


    public PuzzleUniItem(UniItem item, UniItem breakItem, int offsetX, int offsetY) {
        this.item = item;
        this.breakItem = breakItem;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        Rect breakRect = breakItem.getRect();
        rect = new Rect(x, y, x + breakRect.width(), y + breakRect.height());

        bitmap = Bitmap.createBitmap(breakRect.width(), breakRect.height(), Bitmap.Config.ARGB_8888);
        UniCanvas itemCanvas = new ProxyUniCanvas(new Canvas(bitmap));
        // For offsets 100 and 50 the source is moved to -100,-50, shifting it up and left, and
        // with an 80 by 60 break item only that window of it lands in the bitmap, as the bitmap
        // canvas clips the rest. The source stays at this position afterwards.
        item.moveTo(-offsetX, -offsetY);
        item.onSurfaceDraw(itemCanvas);
    }

    @Override
    public void onSurfaceDestroy() {
        breakItem = null; item = null;
        // The null check makes a second destroy do nothing and stops drawing from a recycled
        // bitmap.
        if (bitmap != null) {
            bitmap.recycle(); bitmap = null;
        }
    }

    @Override
    public void onSurfaceDraw(UniCanvas canvas) {
        if (bitmap != null && canvas != null) {
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }

    @Override
    public int getDrawable() {
        throw new RuntimeException("Unimplementeed");
    }

    @Override
    public void setDrawable(int drawable) {
        throw new RuntimeException("Unimplementeed");
    }

    @Override
    public void setPaint(Paint paint) {
        throw new RuntimeException("Unimplementeed");
    }

    @Override
    public Bitmap getBitmap() {
        throw new RuntimeException("Unimplementeed");
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        throw new RuntimeException("Unimplementeed");
    }

    @Override
    public void moveTo(int x, int y) {
        this.x = x; this.y = y;
        Rect breakRect = breakItem.getRect();
        // Width and height are read again from the break item on each move, so the bounds track
        // its current size; moving after onSurfaceDestroy throws NullPointerException.
        rect.set(x, y, breakRect.width() + x, breakRect.height() + y);
    }

    @Override
    public Rect getRect() {
        Rect r = new Rect(); r.set(rect);
        return r;
    }

    @Override
    public UniItem createClon() {
        // Builds a fresh bitmap from the source item, which moves the source again; the clone
        // starts at 0,0.
        return new PuzzleUniItem(item, breakItem, offsetX, offsetY);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        throw new RuntimeException("Unimplemented...");
    }
}
