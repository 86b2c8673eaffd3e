package com.elnonia.common.activities.uni.canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;

public class FakeUniCanvas implements UniCanvas {


    /**
     * Captured once, so later clip changes on the source canvas are not seen here.
     */
    private Rect rect;

    public FakeUniCanvas(UniCanvas canvas) {
        rect = canvas.getClipBounds();
    }


    @Override
    public Rect getClipBounds() {
        return rect;
    }


    @Override
    public int getWidth() {
        // Width of the captured clip rectangle, which may be narrower than the full canvas width
        // that ProxyUniCanvas reports.
        return rect.width();
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y, Paint paint) {

    }

    @Override
    public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {

    }

    @Override
    public void drawPicture(Picture pic, Rect rect) {

    }

    @Override
    public void drawLine(int x, int y, int stopX, int stopY, Paint paint) {

    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {

    }
}
