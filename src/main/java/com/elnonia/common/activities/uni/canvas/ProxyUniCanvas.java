/*
 * Adapter that implements UniCanvas by forwarding every call unchanged to one wrapped Android
 * Canvas, keeping no state of its own beyond that reference.
 */
package com.elnonia.common.activities.uni.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;

public class ProxyUniCanvas implements UniCanvas {


    private Canvas canvas;

    public ProxyUniCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y, Paint paint) {
        // The int coordinates widen to the float parameters of Canvas.drawBitmap, so positions are
        // always whole pixels.
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public Rect getClipBounds() {
        // Canvas.getClipBounds builds a new Rect on each call, so callers may modify the result
        // freely.
        return canvas.getClipBounds();
    }

    @Override
    public int getWidth() {
        return canvas.getWidth();
    }

    @Override
    public void drawPicture(Picture pic, Rect rect) {
        canvas.drawPicture(pic, rect);
    }

    @Override
    public void drawLine(int x, int y, int stopX, int stopY, Paint paint) {
        // Same widening as drawBitmap: the integer endpoints become floats for Canvas.drawLine.
        canvas.drawLine(x, y, stopX, stopY, paint);
    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }
}
