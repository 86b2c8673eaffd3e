/*
 * Wraps another item and draws that item's bitmap through a Matrix, so it can be scaled, rotated
 * or skewed without changing the wrapped item. The position (x, y) is kept apart from the matrix.
 * With autoCorrectingPosition set, each draw rewrites the matrix translation so the transformed
 * bitmap stays centered on the untransformed footprint at (x, y). getBitmap renders once into a
 * cached bitmap; the drawable and bitmap setters are unsupported.
 */
package com.elnonia.common.activities.uni.special_uni_items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.uni.CommonUniItemImpl;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.ProxyUniCanvas;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;

public class MatrixProxyItem extends CommonUniItemImpl implements UniItem {

	private Paint paint = null;
	private Matrix matrix = new Matrix();
	private Bitmap bitmap = null;
	protected int x;
	protected int y;
	private UniItem item;
	private boolean autoCorrectingPosition;
	
	public MatrixProxyItem(UniItem item) {
		this(item, false);
	}

	public MatrixProxyItem(UniItem item, boolean autoCorrectingPosition) {
		super();
		this.item = item;
		UniItemHelper.commonClone(item, this);
		this.autoCorrectingPosition = autoCorrectingPosition;
	}

	@Override
	public void onSurfaceDestroy() {
		this.item.onSurfaceDestroy();
	}

	/**
	 * A shared scratch array; the class-level synchronized lock stops concurrent callers from
	 * overwriting each other's values.
	 */
	static float[] values = new float[9];
	/**
	 * Example: scale 2, no skew, width 100 gives transX = x - (2+0-1)*100/2 = x - 50. The 200-wide
	 * image then spans x-50 to x+150, centered on x+50, the middle of the unscaled rect.
	 */
	public static final synchronized void correctMatrixToItemPosition(int x, int y, UniItem item, Matrix matrix) {
		Rect rect = item.getRect();
		matrix.getValues(values);
		values[Matrix.MTRANS_X] = x - (values[Matrix.MSCALE_X] + values[Matrix.MSKEW_X] - 1) * rect.width() / 2;
		values[Matrix.MTRANS_Y] = y - (values[Matrix.MSKEW_Y] + values[Matrix.MSCALE_Y] - 1) * rect.height() / 2;
		matrix.setValues(values);
	}
	
	
	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		// Draws the wrapped item's current bitmap, not the cached one built by getBitmap.
		Bitmap bitmap = this.item.getBitmap();
		if (this.autoCorrectingPosition) {
			correctMatrixToItemPosition(this.x, this.y, this.item, this.matrix);
		}
		canvas.drawBitmap(bitmap, this.matrix, this.paint);
	}

	@Override
	public final void setDrawable(int drawableResID) {
		throw new RuntimeException("Unimplemented...");
	}

	@Override
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	@Override
	public final void setMatrix(Matrix matrix) {
		// Null resets the matrix to identity rather than being stored.
		this.matrix  = matrix == null ? new Matrix() : matrix;
	}

	@Override
	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Rect getRect() {
		// The size comes from the wrapped bitmap and ignores the matrix, so a scaled or rotated
		// drawing can extend past this rect.
		Bitmap bitmap = this.item.getBitmap();
		return new Rect(this.x, this.y, this.x + bitmap.getWidth(), this.y + bitmap.getHeight());
	}

	@Override
	public UniItem createClon() {
		// The clone shares the same wrapped item instead of copying it.
		return new MatrixProxyItem(this.item, this.autoCorrectingPosition);
	}

	@Override
	public final int getDrawable() {
		throw new RuntimeException("Unimplemented...");
	}

	/**
	 * Rendered once and cached; later changes to the matrix or position do not refresh it.
	 */
	@Override
	public final Bitmap getBitmap() {
		if (this.bitmap != null) {
			return this.bitmap;
		}
		// create bitmap and draw
		Rect rect = getRect();
		this.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas gCanvas = new Canvas(this.bitmap);
		UniCanvas uniCanvas = new ProxyUniCanvas(gCanvas);
		onSurfaceDraw(uniCanvas);
		return this.bitmap;
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		throw new RuntimeException("Unimplemented...");
	}

	public Matrix getMatrix() {
		return this.matrix;
	}

	public final UniItem getItem() {
		return this.item;
	}

}
