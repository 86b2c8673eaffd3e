package com.elnonia.common.activities.uni.canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;

/**
 * Minimal drawing surface: ProxyUniCanvas draws to a real Canvas, FakeUniCanvas draws nothing.
 */
public interface UniCanvas {

    void drawBitmap(Bitmap bitmap, int X, int Y, Paint paint);

    void drawBitmap(Bitmap bitmapFor, Matrix matrix, Paint pt);


    int getWidth();

    Rect getClipBounds();

    void drawPicture(Picture pic, Rect rect);

    /**
     * dx and dy are the line's end point, passed as the stop coordinates.
     */
    void drawLine(int x, int y, int dx, int dy, Paint paint);

    void drawText(String text, int x, int y, Paint txtpaint);
}
