/*
 * Draws an item from an SVG resource. The picture is loaded lazily on the first getRect, draw or
 * getBitmap, scaled by the Settings transform ratios times an optional "ratio" flag, and its
 * intrinsic size becomes the width and height. Drawing uses the raster bitmap once one exists,
 * from getBitmap or setBitmap, placed at x,y or through the matrix. Otherwise the vector picture
 * is drawn stretched into getRect. A paint or matrix can only be set once the item has been
 * rasterized.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.helpers.StringHelper;
import com.elnonia.svg_tools.SVG;
import com.elnonia.svg_tools.SVGParser;

public class UniSVGItemImpl extends CommonUniItemImpl implements UniItem, ResizeableUniItem {
	public static final String RATIO_TAG = "ratio";
	private int svgResID = 0;
	private PictureDrawable pictureDrawable = null;
	private Picture picture = null;
	private int x = 0, y = 0, width = 0, height = 0;
	private Bitmap bitmap = null;
	/**
	 * Reused by every getRect call, so callers that keep the returned Rect see later moves.
	 */
	private final Rect bitmapRect = new Rect();
	/**
	 * Always the picture's intrinsic size at the origin; setRect and setBitmap leave it unchanged.
	 */
	private final Rect realRect = new Rect();
	private Matrix matrix = null;
	private Paint paint = null;
	private CommonSurfaceActivity activity;

	public UniSVGItemImpl(CommonSurfaceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void setPaint(Paint paint) {
		if (this.bitmap == null) {
			throw new RuntimeException(
					"Unable to set Paint for vector item. Use getBitmap() for conversion");
		}
		this.paint = paint;
	}

	protected CommonSurfaceActivity getActivity() {
		return activity;
	}

	public void onSurfaceDestroy() {
		activity = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void onSurfaceDraw(UniCanvas canvas) {
		// After onSurfaceDestroy clears the activity, drawing becomes a no-op.
		if(canvas == null || activity == null){
			return;
		}
		prepareBitmap();
		if (bitmap != null) {
			if (matrix == null) {
				canvas.drawBitmap(this.getBitmap(), x, y, paint);
			} else {
				canvas.drawBitmap(this.getBitmap(), matrix, paint);
			}
		} else {
			canvas.drawPicture(picture, getRect());
		}
	}

	private void prepareBitmap() {
		// Runs once per resource: setDrawable clears pictureDrawable so the picture reloads. It is
		// also skipped when a bitmap was supplied through setBitmap.
		if (bitmap == null && pictureDrawable == null && activity != null) {
			float ratio = 1;
			String ratioAsString = StringHelper.findProperty(getFlags(), RATIO_TAG);
			if (!StringHelper.isEmpty(ratioAsString)){
				// Example: a ratio flag of "0.5" with a transform ratio of 2 passes a scale of 1.0
				// to the parser. A non-numeric value makes parseFloat throw.
				ratio= Float.parseFloat(ratioAsString);
			}
			SVG svg = SVGParser.getSVGFromResource(activity.getResources(),
					svgResID, Settings.getTransformRatioX(activity) * ratio,
					Settings.getTransformRatioY(activity) * ratio);
			pictureDrawable = svg.createPictureDrawable();
			width = pictureDrawable.getIntrinsicWidth();
			height = pictureDrawable.getIntrinsicHeight();
			realRect.set(0, 0, width, height);
			picture = pictureDrawable.getPicture();
		}
	}

	@Override
	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Rect getRect() {
		prepareBitmap();
		// The width and height may come from the picture, setBitmap or setRect, whichever was set
		// last.
		bitmapRect.set(x, y, x + width, y + height);
		return bitmapRect;
	}

	public UniItem createClon() {
		// Copies the identity, position, size and resource, but not the bitmap, picture, paint or
		// matrix. The clone loads its picture again when first used.
		UniSVGItemImpl clon = new UniSVGItemImpl(activity);
		clon.group = group;
		clon.name = name;
		clon.flags = flags;
		clon.x = x;
		clon.y = y;
		clon.width = width;
		clon.height = height;
		clon.svgResID = svgResID;
		return clon;
	}

	@Override
	public int getDrawable() {
		return svgResID;
	}

	/**
	 * Drops the cached picture and recycles the bitmap so the next draw reloads from the new
	 * resource.
	 */
	@Override
	public void setDrawable(int drawableResID) {
		svgResID = drawableResID;
		pictureDrawable = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	public String toString() {
		return "SVGUniItem[flags=" + flags + ", group=" + group
				+ ", name="+getName()+", svgResID=0x" + Integer.toHexString(svgResID)
				+ "]";
	}

	@Override
	public Bitmap getBitmap() {
		// Rasterizes at the picture's intrinsic size and caches the result. It returns null if the
		// picture could not be prepared, for example when there is no activity.
		if (this.bitmap == null) {
			prepareBitmap();
			if (pictureDrawable != null) {
				this.bitmap = Bitmap.createBitmap(
						pictureDrawable.getIntrinsicWidth(),
						pictureDrawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawPicture(pictureDrawable.getPicture());
			}
		}
		return this.bitmap;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
		// The size now follows the supplied bitmap, and the previous bitmap has already been
		// recycled.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	@Override
	public void setRect(Rect rect) {
		// Sets the rectangle that vector drawing stretches the picture into; a raster bitmap is
		// still drawn at its own size.
		this.x = rect.left;
		this.y = rect.top;
		this.width = rect.width();
		this.height = rect.height();
	}

	@Override
	public Rect getRealRect() {
		return realRect;
	}

	@Override
	public void setMatrix(Matrix matrix) {
		if (this.bitmap == null) {
			throw new RuntimeException(
					"Unable to set Matrix for no rasterized item");
		}
		this.matrix = matrix;
	}
	
	public void setActivity(CommonSurfaceActivity activity){
		this.activity = activity;
	}
}
