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

    void drawBitmap(Bitmap bitmap, int x, int y, Paint paint);

    void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint);


    int getWidth();

    Rect getClipBounds();

    void drawPicture(Picture pic, Rect rect);

    void drawLine(int x, int y, int stopX, int stopY, Paint paint);

    void drawText(String text, int x, int y, Paint paint);
}
