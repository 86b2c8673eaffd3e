package com.elnonia.common.activities.uni.special_uni_items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniSVGItemImpl;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

public class RotatingUniItem extends UniSVGItemImpl {

	private float degrees = 0;
	
	public RotatingUniItem(CommonSurfaceActivity activity) {
		super(activity);
	}

	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		Bitmap bitmap = getBitmap();
		Rect rect = getRect();
		Matrix matrix = new Matrix();
		// Rotates about the bitmap's top-left corner, then moves that corner to the rect's center.
		// Each draw adds 30 degrees, a twelfth of a turn per frame.
		matrix.setRotate(degrees);
		matrix.postTranslate(rect.centerX(), rect.centerY());
		degrees += 30f;
		canvas.drawBitmap(bitmap, matrix, null);
	}

}
