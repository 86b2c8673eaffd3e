/*
 * A composite item that stacks several UniItems inside one bounding rectangle, each either centred
 * in it or placed at its top-left. Positioning is deferred: the first moveTo only records the
 * corner and marks the rectangle for recalculation. The size (largest child width and height) and
 * the child positions are worked out later, when getRect or a draw needs them. Later moves shift
 * every child by the change in position. Nothing is drawn until moveTo has been called once.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

import java.util.LinkedList;
import java.util.List;

public class UniMultiItem extends CommonUniItemImpl implements UniItem {
	private List<UniItem> items = new LinkedList<UniItem>();
	private CommonSurfaceActivity activity;
	private boolean centred;
	private boolean needToRecalculate;
	/**
	 * Stays true until the first moveTo, and while it is true drawing does nothing.
	 */
	private boolean unMoved = true;
	/**
	 * Null until the first moveTo and again after reset, so getRect returns null in those states.
	 */
	private Rect composeRect = null;

	public UniMultiItem(CommonSurfaceActivity activity, boolean centred) {
		this.activity = activity;
		this.centred = centred;
	}

	protected CommonSurfaceActivity getActivity() {
		return activity;
	}

	public void onSurfaceDestroy() {
		reset();
		activity = null;
	}

	/**
	 * Destroys and removes every child and forgets the rectangle, so the next moveTo starts sizing
	 * from scratch. needToRecalculate is cleared because it is only valid while composeRect
	 * exists.
	 */
	private void reset() {
		for (UniItem item : items) {
			item.onSurfaceDestroy();
		}
		items.clear();
		composeRect = null;
		needToRecalculate = false;
	}

	public void onSurfaceDraw(UniCanvas canvas) {
		if (!unMoved) {
			recalculateRect();
			for (UniItem item : items) {
				item.onSurfaceDraw(canvas);
			}
		}
	}

	public void setDrawables(int... drawableResIDs) {
		reset();
		for (int resID : drawableResIDs) {
			UniItem new_item = new UniItemImpl(activity);
			new_item.setDrawable(resID);
			items.add(new_item);
		}
	}

	public void addUniItem(UniItem item) {
		items.add(item);
	}

	@Override
	public void setDrawable(int drawable) {
		setDrawables(drawable);
	}

	@Override
	public void moveTo(int x, int y) {
		// Example: with the rectangle at (10,20), moveTo(50,20) shifts each child by (+40,0) and
		// keeps the width and height.
		unMoved = false;
		if (composeRect != null) {
			for (UniItem item : items) {
				Rect actual_rect = item.getRect();
				item.moveTo(actual_rect.left + x - composeRect.left,
						actual_rect.top + y - composeRect.top);
			}
			composeRect.set(x, y, composeRect.width() + x, composeRect.height()
					+ y);
		} else {
			// A zero-size rectangle at the corner; its real size is filled in lazily by
			// recalculateRect.
			composeRect = new Rect(x, y, x, y);
			needToRecalculate = true;
		}
	}

	@Override
	public Rect getRect() {
		recalculateRect();
		return composeRect;
	}
	
	/**
	 * Example: children 100x50 and 60x80 with the corner at (0,0) give a rectangle of
	 * (0,0,100,80). When centred, the first child goes to (0,15) and the second to (20,0).
	 */
	private void recalculateRect(){
		if (needToRecalculate) {
			int max_width = 0, max_height = 0;
			for (UniItem item : items) {
				Rect actual_rect = item.getRect();
				max_width = Math.max(max_width, actual_rect.width());
				max_height = Math.max(max_height, actual_rect.height());
			}
			composeRect.set(composeRect.left, composeRect.top, composeRect.left
					+ max_width, composeRect.top + max_height);
			for (UniItem item : items) {
				Rect actual_rect = item.getRect();
				int usedX, usedY;
				if(centred){
					usedX = composeRect.centerX() - actual_rect.width() / 2;
					usedY = composeRect.centerY() - actual_rect.height() / 2;
				}
				else{
					usedX = composeRect.left;
					usedY = composeRect.top;					
				}
				item.moveTo(usedX, usedY);
			}
			needToRecalculate = false;
		}
	}

	public UniItem createClon() {
		throw new RuntimeException("Unimplemented...");
	}

	@Override
	public int getDrawable() {
		return 0;
	}

	@Override
	public Bitmap getBitmap() {
		return null;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {

	}

	/**
	 * Collects each child's drawable ID in child order.
	 */
	public List<Integer> getDrawables() {
		List<Integer> drawables = new LinkedList<Integer>();
		for (UniItem item : items) {
			drawables.add(item.getDrawable());
		}
		return drawables;
	}

	public List<UniItem> getUniItems() {
		return items;
	}

	@Override
	public void setPaint(Paint paint) {
		throw new RuntimeException("Unimplemented...");
	}

	@Override
	public void setMatrix(Matrix matrix) {
		throw new RuntimeException("Unimplemented...");
	}

	public void setActivity(CommonSurfaceActivity activity){
		this.activity = activity;
	}
}
