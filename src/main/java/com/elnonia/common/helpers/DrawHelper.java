/*
 * Draws a rectangle outline as four lines inset by border on every side. For example, rect (0, 0,
 * 100, 50) with border 2 traces corners (2, 2) to (98, 48).
 */
package com.elnonia.common.helpers;

import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.uni.canvas.UniCanvas;

public abstract class DrawHelper {
	public static void drawRect(UniCanvas canvas, Rect rect, int border, Paint paint){
		canvas.drawLine(rect.left + border, rect.top + border, rect.right - border, rect.top + border, paint);
		canvas.drawLine(rect.right - border, rect.top + border, rect.right - border, rect.bottom - border, paint);
		canvas.drawLine(rect.right - border, rect.bottom - border, rect.left + border, rect.bottom - border, paint);
		canvas.drawLine(rect.left + border, rect.bottom - border, rect.left + border, rect.top + border, paint);
	}
}
