/*
 * Groups child items and treats them as one. Drawing, paint changes and moves are passed to each
 * child, and the bounds are the union of the children's rects. moveTo places each child at the
 * origin plus its own position[...] offset, scaled by the screen ratios when the child is flagged
 * relational_position. Bounds are cached and recomputed only after addUniItem or moveTo marks them
 * stale. Cloning copies each child in turn.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.helpers.StringHelper;

import java.util.LinkedList;
import java.util.List;

public class UniCompositeItem extends CommonUniItemImpl implements UniItem {
	
	public static final String RELATIONAL_POSITION = "relational_position";
	
	private static final Paint clearPaint = new Paint();
	public static final Paint border = new Paint();

	private List<UniItem> includedItems = new LinkedList<UniItem>();
	private CommonSurfaceActivity activity;
	private Rect rect = new Rect();
	private Rect extRect = new Rect();
	private boolean needRecalculate = true;
	
	static {
		clearPaint.setColor(Color.TRANSPARENT);
		border.setColor(Color.WHITE);		
	}

	public UniCompositeItem(CommonSurfaceActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void addUniItem(UniItem item) {
		includedItems.add(item);
		needRecalculate = true;
	}
	/**
	 * Returns the live list; items added through it do not mark the cached bounds stale.
	 */
	public List<UniItem> getUniItems() {
		return includedItems;
	}
	
	@Override
	public void onSurfaceDestroy() {
		includedItems.clear();
		activity = null;
	}

	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		for(UniItem item : includedItems) {
			item.onSurfaceDraw(canvas);
		}
	}

	@Override
	public void setDrawable(int drawableResID) {
		throw new RuntimeException("Unimplemented...");		
	}

	@Override
	public void moveTo(int originX, int originY) {
		// moveTo and addUniItem mark the cached bounds stale.
		needRecalculate = true;
		for(UniItem item : includedItems) {
			String position = StringHelper.findProperty(item.getFlags(), "position[", "]");
			boolean needToBeTransformed = UniItemHelper.hasFlag(item, RELATIONAL_POSITION);
			if(position != null) {
				List<String> xy_pair = StringHelper.parseString(position);
				int x = Integer.parseInt(xy_pair.get(0));
				int y = Integer.parseInt(xy_pair.get(1));
				if(needToBeTransformed) {
					// The compound assignment casts the scaled product back to int. Example:
					// offset 10, ratio 2 and origin 100 move the child to x 120.
					x *= Settings.getTransformRatioX(activity);
					y *= Settings.getTransformRatioY(activity);
				}
				item.moveTo(x+originX, y+originY);
			} else {
				// A child without a position offset is placed at the origin itself.
				item.moveTo(originX, originY);
			}
		}
		
	}

	@Override
	public Rect getRect() {
		recalculate();
		// Returning a copy keeps callers from altering the cache, but the same extRect object is
		// reused on every call.
		extRect.set(rect);
		return extRect;
	}
	private void recalculate() {
		if(needRecalculate) {
			// Starting from the first child's rect makes the union exact. With no children, the
			// previous rect is kept, which is empty at first.
			if(includedItems.size() > 0) {
				rect.set(includedItems.get(0).getRect());
				for(UniItem item : includedItems) {
					rect.union(item.getRect());
				}
			}
			needRecalculate = false;
		}
	}

	@Override
	public UniItem createClon() {
		// The clone shares the activity but gets fresh copies of each child.
		UniCompositeItem clone = new UniCompositeItem(activity);
		for(UniItem item : includedItems) {
			clone.addUniItem(item.createClon());
		}
		UniItemHelper.commonClone(this, clone);
		return clone;
	}

	@Override
	public int getDrawable() {
		throw new RuntimeException("Unimplemented...");
	}

	@Override
	public Bitmap getBitmap() {
		throw new RuntimeException("Unimplemented...");
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		throw new RuntimeException("Unimplemented...");
		
	}
	
	@Override
	public void setPaint(Paint paint) {
		for(UniItem item : includedItems) {
			item.setPaint(paint);
		}
	}
	
	@Override
	public String toString() {
		String result = "";
		for(UniItem item : includedItems) {
			result += Integer.toHexString(item.getDrawable()) + ":";
		}
		return result;
	}

	@Override
	public void setMatrix(Matrix matrix) {
		throw new RuntimeException("Unimplemented...");				
	}


	@Override
	public void setActivity(CommonSurfaceActivity activity) {
		this.activity = activity;
	}

}
