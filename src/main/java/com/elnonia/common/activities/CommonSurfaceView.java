/*
 * Surface view that forwards touch events to its linked CommonSurfaceActivity and returns false
 * until one is linked. Linking also places the surface on top of the window with a transparent
 * pixel format.
 */
package com.elnonia.common.activities;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;


public class CommonSurfaceView extends SurfaceView {

	protected CommonSurfaceActivity activity = null;

	public final boolean onTouchEvent(MotionEvent event) {
		return (activity != null) ? activity.onSurfaceTouch(event) : false;
	}

	public CommonSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCommonSurfaceActivity(CommonSurfaceActivity activity) {
		this.activity = activity;
		// On top and transparent, the pixels cleared each frame show the window content
		// underneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}
}
