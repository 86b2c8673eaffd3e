/*
 * Groups child items into one item that lays them out by TYPE, moves them together, and can be
 * flattened into a single bitmap. Layout is lazy: adding a child sets needRecalculating, and the
 * next draw, getRect or createBitmap runs recalculate. recalculate places the children by type,
 * offsets them by the composite's (x, y) and records their union in realRect. After getBitmap has
 * rasterized the children, draws use that bitmap, optionally through a matrix, instead of drawing
 * each child. Touches go to the touchable children under the point.
 */
package com.elnonia.common.activities.uni.special_uni_items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.CommonUniItemImpl;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniItemTouchable;
import com.elnonia.common.activities.uni.canvas.ProxyUniCanvas;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class UniCompositeItem extends CommonUniItemImpl implements UniItem, UniItemTouchable {

	public enum TYPE {NONE, CENTERED, CUSTOM, LEFT};
	
	public static final String SHIFT_FLAG = "shift";
	public static final String COMPOSITE_POSITION = "composite_position";
	private List<UniItem> items = new ArrayList<UniItem>(); 
	/**
	 * Union of all child rects after the last shift, in screen coordinates.
	 */
	private Rect realRect = new Rect();
	/**
	 * getRect returns this shared instance, so a rect a caller keeps is overwritten by the next
	 * getRect call.
	 */
	private Rect tmpRect = new Rect();
	private int x = 0;
	private int y = 0;
	private TYPE type;
	/**
	 * Scale design-space coordinates read from child flags into screen units.
	 */
	private float xRatio = 1;
	private float yRatio = 1;
	private boolean needRecalculating = true;
	private Bitmap bitmap = null;
	private Matrix matrix = null;
	
	public UniCompositeItem(CommonSurfaceActivity activity, TYPE type) {
		super();
		this.xRatio = Settings.getTransformRatioX(activity);
		this.yRatio = Settings.getTransformRatioY(activity);
		this.type = type;
	}
	
	public final List<UniItem> getSubItems() {
		return this.items;
	}
	
	
	public final void addUniItem(UniItem uniItem) {
		this.items.add(uniItem);
		this.needRecalculating = true;
	}

	@Override
	public void onSurfaceDestroy() {
		// Children are dropped without being notified; only the rasterized bitmap is recycled.
		this.items.clear();
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	@Override
 	public synchronized void onSurfaceDraw(UniCanvas canvas) {
		if (this.needRecalculating) {
			recalculate();
		}
		if (this.bitmap != null) {
			if (this.matrix == null) {
				canvas.drawBitmap(this.bitmap, this.x, this.y, null);
			} else {
				// Keeps the matrix's scale, skew and rotation but replaces its translation with
				// the composite's position.
				float[] values = new float[12];
				this.matrix.getValues(values);
				// translation entries of the 3x3 matrix
				values[Matrix.MTRANS_X] = this.x;
				values[Matrix.MTRANS_Y] = this.y;
				this.matrix.setValues(values);
				canvas.drawBitmap(this.bitmap, this.matrix, null);
			}
		} else {
			// Before rasterization, each child draws itself at its already-shifted position.
			for (UniItem uniItem : this.items) {
				uniItem.onSurfaceDraw(canvas);
			}
		}
		
	}

	/**
	 * Each layout type places children relative to (0,0), and the shift then moves them to the
	 * composite's position. NONE keeps the children's own positions and only shifts them.
	 */
	private void recalculate() {
		if (TYPE.CENTERED == this.type) {
			centerAllItems();
		} else if (TYPE.CUSTOM == this.type) {
			moveToDefinedPositions();
		} else if (TYPE.LEFT == this.type) {
			leftAllItems();
		}
		shiftAllItemsBy(this.x, this.y);
		this.needRecalculating = false;
	}

	/**
	 * Lays children left to right and centers them vertically on the tallest one. Example: widths
	 * 40 and 60, heights 20 and 50 give x = 0 and 40, half height 25, tops 25-10=15 and 25-25=0.
	 */
	private void leftAllItems() {
		int currentX = 0;
		int maxHeigth = 0;
		for (UniItem uniItem : this.items) {
			Rect r = uniItem.getRect();
			maxHeigth = Math.max(maxHeigth, r.height());
			uniItem.moveTo(currentX, 0);
			currentX += r.width();
		}
		maxHeigth = maxHeigth / 2;
		for (UniItem uniItem : this.items) {
			Rect r = uniItem.getRect();
			uniItem.moveTo(r.left, maxHeigth - r.height() / 2);
		}
	}

	private void shiftAllItemsBy(int dx, int dy) {
		// Starting from an empty rect makes the first child's rect the initial union instead of
		// growing it from the origin.
		this.realRect.set(0,0,0,0);
		for (UniItem uniItem : this.items) {
			Rect r = uniItem.getRect();
			uniItem.moveTo(r.left + dx, r.top + dy);
			this.realRect.union(uniItem.getRect());
		}
	}
	
	/**
	 * Reads composite_position from each child's flags as exactly two numbers in design units,
	 * scaled by the ratios. For example, 10 and 20 with ratio 1.5 give (15, 30). A child without
	 * the property goes to (0,0), and a value not made of two parts throws.
	 */
	private void moveToDefinedPositions() {
		for (UniItem uniItem : this.items) {
			String positionAsString = StringHelper.findProperty(uniItem.getFlags(), COMPOSITE_POSITION);
			Point position = new Point(0,0);
			if (positionAsString != null) {
				List<String> xyPair = StringHelper.parseString(positionAsString);
				if (xyPair.size() != 2) {
					throw new RuntimeException("Property '"+ COMPOSITE_POSITION +"' has not valid value : '"+ positionAsString +"'");
				}
				position.set((int) (this.xRatio * Integer.parseInt(xyPair.get(0))), (int) (this.yRatio * Integer.parseInt(xyPair.get(1))));
			}
			uniItem.moveTo(position.x, position.y);
		}
	}

	/**
	 * maxRect is the union of the child sizes anchored at the origin, so its center is half the
	 * largest width and height. Example: children 100x40 and 60x80 give center (50,40), placing
	 * them at (0,20) and (20,0) before any shift flag.
	 */
	private void centerAllItems() {
		Rect maxRect = new Rect();
		for (UniItem uniItem : this.items) {
			Rect r = uniItem.getRect();
			maxRect.union(0, 0, r.width(), r.height());
		}

		for (UniItem uniItem : this.items) {
			Rect r = uniItem.getRect();
			int dx = -r.width() / 2;
			int dy = -r.height() / 2;
			String shift = StringHelper.findProperty(uniItem.getFlags(), SHIFT_FLAG);
			if (!StringHelper.isEmpty(shift)) {
				List<String> point = StringHelper.parseString(shift, ":");
				// The shift flag is "dx:dy" in design units. The compound assignment truncates the
				// scaled float, e.g. -50 + 1.5*3 = -45.5 becomes -45.
				dx += this.xRatio * Integer.parseInt(point.get(0));
				dy += this.yRatio * Integer.parseInt(point.get(1));
			}
			uniItem.moveTo(maxRect.centerX() + dx, maxRect.centerY() + dy);
		}
	}

	@Override
	public void setPaint(Paint paint) {
		for (UniItem uniItem : this.items) {
			uniItem.setPaint(paint);
		}
	}

	@Override
	public void moveTo(int x, int y) {
		int dx = x - this.x; 
		int dy = y - this.y;
		this.x = x;
		this.y = y;
		shiftAllItemsBy(dx, dy);
	}

	@Override
	public Rect getRect() {
		if (this.needRecalculating) {
			recalculate();
		}
		this.tmpRect.set(this.realRect);
		return this.tmpRect;
	}

	@Override
	public UniItem createClon() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public int getDrawable() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public Bitmap getBitmap() {
		if (this.bitmap == null) {
			createBitmap();
		}
		return this.bitmap;
	}

	/**
	 * The bitmap is sized to the union rect. Each child is moved so the union's top-left lands at
	 * (0,0) in the bitmap, and children stay at those local positions afterwards while realRect is
	 * not updated.
	 */
	private void createBitmap() {
		if (this.needRecalculating) {
			recalculate();
		}
		Rect rect = getRect();
		this.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas gCanvas = new Canvas(this.bitmap);
		UniCanvas uniCanvas = new ProxyUniCanvas(gCanvas);
		for (UniItem uniItem : this.items) {
			Rect r = uniItem.getRect();
			uniItem.moveTo(r.left - rect.left, r.top - rect.top);
			uniItem.onSurfaceDraw(uniCanvas);
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public void setDrawable(int drawableResID) {
		throw new RuntimeException("Unimplemented");
	}

	public void setNeedRecalculating(boolean needRecalculating) {
		this.needRecalculating = needRecalculating;
	}

	@Override
	public void setMatrix(Matrix matrix) {
		// getBitmap must have rasterized the composite before a matrix can be set.
		if (this.bitmap == null) {
			throw new RuntimeException("Composite Item should be resterized for matriz transformation");
		}
		this.matrix = matrix;
	}

	@Override
	public String touch(String action, int x, int y, OnManipulationActionListener listener, UniItemManipulation manipulator) {
		for (UniItem uniItem : this.items) {
			if (uniItem instanceof UniItemTouchable) {
				UniItemTouchable touchable = (UniItemTouchable) uniItem;
				Rect rect = uniItem.getRect();
				if (rect.contains(x, y)) {
					action = touchable.touch(action, x, y, listener, manipulator);
					if (action == null) {
						break;
					}
				}
			}
		}
		return action;
	}

	@Override
	public String toString() {
		return "Composite[("+ this.x +","+ this.y +")]";
	}
}
