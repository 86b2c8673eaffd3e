/*
 * A placeholder item that carries only a name, group and flags. Drawing, moving, destroying and
 * setting the activity do nothing, while the drawable, bitmap, paint, matrix and rect methods
 * throw a RuntimeException. Cloning makes another placeholder and passes both to
 * UniItemHelper.commonClone, and toString prints the three strings.
 */
package com.elnonia.common.activities.uni;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;

public class FakeUniItem extends CommonUniItemImpl implements UniItem {

	@Override
	public void onSurfaceDestroy() {
		// Do nothing
	}

	@Override
	public void onSurfaceDraw(UniCanvas canvas) {
		// Do nothing
	}

	@Override
	public void setDrawable(int drawableResID) {
		throw new RuntimeException("Unable to set Drawable to Fake Item");
	}

	@Override
	public void moveTo(int originX, int originY) {
		// Do nothing
	}

	@Override
	public Rect getRect() {
		throw new RuntimeException("Unable to get Rect for Fake Item");
	}

	@Override
	public UniItem createClon() {
		// The copy starts empty, so its name, group and flags come only from what commonClone
		// transfers.
		FakeUniItem fake = new FakeUniItem();
		UniItemHelper.commonClone(this, fake);
		return fake;
	}

	@Override
	public int getDrawable() {
		throw new RuntimeException("Unable to get Drawable for Fake Item");
	}

	@Override
	public Bitmap getBitmap() {
		throw new RuntimeException("Unable to get Bitmap for Fake Item");
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		throw new RuntimeException("Unable to set Bitmap for Fake Item");
		
	}
	@Override
	public void setActivity(CommonSurfaceActivity activity) {
		// do nothing
	}
	
	@Override
	public String toString() {
		return "[fake, " + "name=" + getName() + ", group=" + getGroup() +", flags=" + getFlags() + "]";
	}
	
	@Override
	public void setPaint(Paint paint) {
		throw new RuntimeException("Unable to set Paint for Fake Item");
	}
	
    @Override
    public void setMatrix(Matrix matrix) {
        throw new RuntimeException("Unable to set Matrix for Fake Item");		
    }			

}
