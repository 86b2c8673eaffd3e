/*
 * Shared scaling helpers and constants. Positions written for a 1280 by 700 reference screen are
 * scaled to the activity's view rectangle. A touch sensitivity is chosen from the largest listed
 * width that is not wider than the view.
 */
package com.elnonia.common;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.helpers.StringHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Settings {
	
	public static Map<Integer, Integer> TOUCH_SENSITIVITIES = new HashMap<Integer, Integer>();
	
	public static List<Integer> TOUCH_WIDTHS = new LinkedList<Integer>();
	
	static {
		// Maps widths in pixels to a sensitivity. TOUCH_WIDTHS holds the same widths sorted
		// ascending, so getTouchSensitivity can stop at the first one that is wider than the view.
		TOUCH_SENSITIVITIES.put(320, 10);
		TOUCH_SENSITIVITIES.put(480, 15);
		TOUCH_SENSITIVITIES.put(800, 20);
		TOUCH_SENSITIVITIES.put(1024, 50);
		TOUCH_WIDTHS.addAll(TOUCH_SENSITIVITIES.keySet());
		Collections.sort(TOUCH_WIDTHS);
	}
	
	public static final int SVG_AUTO_RESIZING_SCREEN_WIDTH = 1280;
	
	public static final int SVG_AUTO_RESIZING_SCREEN_HEIGHT = 700;
	
	/**
	 * For a view 640 wide the ratio is 640 / 1280 = 0.5, so reference X values are halved.
	 */
	public static float getTransformRatioX(CommonSurfaceActivity activity) {
		Rect r = activity.getViewRect();
		return r.width() / (float)SVG_AUTO_RESIZING_SCREEN_WIDTH;
	}
	
	public static float getTransformRatioY(CommonSurfaceActivity activity) {
		Rect r = activity.getViewRect();
		return r.height() / (float)SVG_AUTO_RESIZING_SCREEN_HEIGHT;
	}
	
	/**
	 * StringHelper.parseString must yield exactly two parts around ':' or this throws. Each part
	 * then goes through Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	public static Point getTransformedPoint(CommonSurfaceActivity activity, String pointAsStr) {
		List<String> pair = StringHelper.parseString(pointAsStr, ":");
		if (pair.size() != 2) {
			throw new RuntimeException("Unable to parse point pair '" + pointAsStr + "'");
		}
		return getTransformedPoint(activity, 
			new Point(Integer.parseInt(pair.get(0)), Integer.parseInt(pair.get(1))));
	}
	
	/**
	 * The int cast truncates toward zero: at ratio 0.5, x = 333 becomes 166.
	 */
	public static Point getTransformedPoint(CommonSurfaceActivity activity, Point p) {
		return new Point((int)(p.x * getTransformRatioX(activity)), 
			(int)(p.y * getTransformRatioY(activity)));
	}
	
	public static PointF getTransformedPoint(CommonSurfaceActivity activity, PointF p) {
		return new PointF(p.x * getTransformRatioX(activity), p.y * getTransformRatioY(activity));
	}
	
	/**
	 * Example: a view 600 wide passes 320 and 480, stops at 800 and gets 15. A view narrower than
	 * 320 leaves prevTouchWidth at 0 and returns 0, as does a null activity or rectangle.
	 */
	public static int getTouchSensitivity(CommonSurfaceActivity activity) {
		int res = 0;
		if (activity != null) {
			Rect r = activity.getViewRect();
			if (r != null) {
				Integer prevTouchWidth = 0;
				for (Integer touchWidth : TOUCH_WIDTHS) {
					if (touchWidth > r.width()) {
						break;
					}
					prevTouchWidth = touchWidth;
				}
				if (prevTouchWidth != 0) {
					res = TOUCH_SENSITIVITIES.get(prevTouchWidth);
				}
			}
		}
		return res;
	}

	/**
	 * When non-null, CommonSurfaceActivity.getViewRect returns this rectangle instead of the
	 * measured one.
	 */
	public static final Rect TEST_RECT = null;
	
	public static final Paint DYNAMIC_BORDER_PAINT = new Paint();
	static {
		DYNAMIC_BORDER_PAINT.setColor(Color.WHITE);
	}
}
