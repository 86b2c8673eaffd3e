/*
 * A drawable-backed item that loads its bitmap lazily from the activity's pool by resource id. It
 * draws the bitmap at its x and y, or through a matrix, and reports bounds from the bitmap's size.
 * A bitmap given through setBitmap replaces the pooled one and is recycled when it is replaced in
 * turn; pooled bitmaps are never recycled here. After onSurfaceDestroy no new bitmap is loaded
 * until setActivity is called again.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.helpers.BitmapHelper;

public class UniItemImpl extends CommonUniItemImpl implements UniItem {
	
	private int drawableResID;
	private int x = 0;
	private int y = 0;
	private CommonSurfaceActivity activity;
	private final Rect bitmapRect = new Rect();
	private Bitmap bitmap;
	/**
	 * When not null, convertedBitmap is drawn and measured in place of bitmap.
	 */
	private Bitmap convertedBitmap = null;
	/**
	 * Tells setBitmap whether the current bitmap belongs to the pool and therefore must not be
	 * recycled.
	 */
	private boolean bitmapWasTakenFromPool = false;
	private Paint paint = null;
	private Matrix matrix = null;
	
	public UniItemImpl(CommonSurfaceActivity activity) {
		super();
		bitmap = null;
		this.activity = activity;
	}

	@Override
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	protected CommonSurfaceActivity getActivity() {
		return activity;
	}
	

	@Override
	public void onSurfaceDestroy() {
		// Clearing the activity stops lazy loading. bitmap is kept, and convertedBitmap is
		// recycled only when it is a different object.
		activity = null;
		if(convertedBitmap != null && bitmap != convertedBitmap) {
			convertedBitmap.recycle();
			convertedBitmap = null;
		}
	}
	

	private Bitmap getTotalBitmap(){
		return convertedBitmap != null ? convertedBitmap : bitmap;
	}
	
	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		if(canvas != null) {
			prepareBitmap();
			Bitmap tb = getTotalBitmap();
			if(tb != null) {
				if(matrix == null) {
					canvas.drawBitmap(tb, x, y, paint);
				} else {
					canvas.drawBitmap(tb, matrix, paint);
				}
			}
		}
	}
	@Override
	public void setDrawable(int drawableResID) {
		// Only the id is stored. A bitmap that is already loaded keeps being drawn, because
		// prepareBitmap loads only while bitmap is null.
		this.drawableResID = drawableResID;
	}
	@Override
	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private void prepareBitmap() {
		
		// Loading is retried on every draw or measure for as long as the pool returns null and an
		// activity is set.
		if(bitmap == null && activity != null) {
			bitmap = getBitmapFromPool(drawableResID);
		}
	}


	private Bitmap getBitmapFromPool(int drawable) {
		bitmapWasTakenFromPool = true;
		return activity.getBitmap(drawable);
	}
	@Override
	public Rect getRect() {
		
		// The returned Rect is shared and overwritten by the next call, and null means no bitmap
		// was available. Example: x 10, y 20 and a 50x30 bitmap give (10, 20, 60, 50). The matrix
		// plays no part here.
		prepareBitmap();
		Bitmap tb = getTotalBitmap();
		if(tb == null) {
			return null;
		}		
		bitmapRect.set(x, y, x + tb.getWidth(), y + tb.getHeight());
			
		return bitmapRect;
	}

	@Override
	public UniItem createClon() {
		// The clone gets its own ARGB_8888 pixel copy, so setBitmap may later recycle it. paint,
		// matrix and convertedBitmap are not copied.
		UniItemImpl clon = new UniItemImpl(activity);
		clon.drawableResID = drawableResID;
		clon.group = group;
		clon.name = name;
		clon.x = x;
		clon.y = y;
		clon.flags = flags;
		if(bitmap != null) {
			clon.bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			BitmapHelper.setPixelsForBitmap(clon.bitmap, BitmapHelper.getPixelsForBitmap(bitmap));
		}
		return clon;
	}


	@Override
	public int getDrawable() {
		return drawableResID;
	}
	@Override
	public String toString() {
		return "UniItem[flags=" + flags + ", group=" + group + ", name=" + getName() + ", drawable=0x" + Integer.toHexString(drawableResID)  + "]";
	}
	@Override
	public Bitmap getBitmap() {
		prepareBitmap();
		return getTotalBitmap();
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		if(this.bitmap != null && !bitmapWasTakenFromPool) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
		bitmapWasTakenFromPool = false;
		if(convertedBitmap != null) {
			convertedBitmap.recycle();
			convertedBitmap = null;
		}
		
	}
	

	@Override
	public void setMatrix(Matrix matrix) {
		this.matrix  = matrix;
	}

	@Override
	public void setActivity(CommonSurfaceActivity activity) {
		this.activity = activity;		
	}

	
}
