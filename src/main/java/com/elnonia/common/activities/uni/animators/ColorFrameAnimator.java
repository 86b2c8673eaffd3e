/*
 * Tints a whole collection of items frame by frame. On each animate step it asks the calculator
 * for colour matrix values, loads them into one shared ColorMatrix and Paint, and hands that same
 * Paint to every item. Frame stepping and direction come from FrameItemAnimator.
 */
package com.elnonia.common.activities.uni.animators;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.elnonia.common.activities.uni.UniItem;

import java.util.Collection;

public class ColorFrameAnimator extends FrameItemAnimator
{
	private ColorMatrixCalculator colorMatrixCalculator;
	private Collection<UniItem> items;
	private Paint colorPaint = new Paint();
	private ColorMatrix colorMatrix = new ColorMatrix();
	
	public ColorFrameAnimator(Collection<UniItem> items, int numFrames, ColorMatrixCalculator colorMatrixCalculator)
	{
		// No single item is animated, so the base class gets null and the work goes to the
		// collection instead.
		super(null, numFrames);
		this.items = items;
		this.colorMatrixCalculator = colorMatrixCalculator;
	}
	
	@Override
	protected void animateFrame(int currentFrame, int totalFrames, int direction)
	{
		Paint paint = null;
		if(colorMatrixCalculator!=null)
		{
			paint = colorPaint;
			
			// ColorMatrix.set reads a 4x5 matrix, so the calculator has to return 20 values.
			colorMatrix.set(colorMatrixCalculator.getColorMatrixValues(currentFrame, totalFrames, direction));
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(colorFilter);
		}
		
		for(UniItem item : items)
		{
			item.setPaint(paint);
		}
	}
	
    @Override
	public void destroy()
    {
		super.destroy();
		
    	// This clears the caller's own collection, since the constructor stored only its
    	// reference.
    	items.clear();
    }

	public interface ColorMatrixCalculator
    {
    	public float[] getColorMatrixValues(int currentFrame, int totalFrames, int direction);
    }
}
