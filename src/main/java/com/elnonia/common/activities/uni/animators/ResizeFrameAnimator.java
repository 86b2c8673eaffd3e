/*
 * Scales one resizeable item per frame around its current centre. The calculator's ratio
 * multiplies the item's real size, and the new rect is spread evenly about the old one. If the
 * item is not a ResizeableUniItem or there is no calculator, a frame changes nothing, yet frames
 * still advance.
 */
package com.elnonia.common.activities.uni.animators;

import android.graphics.Rect;

import com.elnonia.common.activities.uni.ResizeableUniItem;
import com.elnonia.common.activities.uni.UniItem;

public class ResizeFrameAnimator extends FrameItemAnimator
{
	private ResizeFrameCalculator resizeFrameCalculator;
	
	public ResizeFrameAnimator(UniItem item, int numFrames, ResizeFrameCalculator resizeFrameCalculator)
	{
		super(item, numFrames);
		
		this.resizeFrameCalculator = resizeFrameCalculator;
	}

	@Override
	protected void animateFrame(int currentFrame, int totalFrames, int direction)
	{
		UniItem item = this.getItem();
		
		if(resizeFrameCalculator!=null && item instanceof ResizeableUniItem)
		{
			ResizeableUniItem resizebleItem = (ResizeableUniItem)item;
			
			float ratio = resizeFrameCalculator.getSizeRatio(currentFrame, totalFrames, direction);
			
			Rect currentRect = item.getRect();
			Rect rect = resizebleItem.getRealRect();
			
			int newItemWidth  = (int)(rect.width()*ratio);
			int newItemHeight = (int)(rect.height()*ratio);
			
			// A real size of 100x50 at ratio 0.5 gives 50x25. From a current rect at (10,20) sized
			// 80x40, the new rect starts at (25,27), because -15/2 truncates to -7.
			int left   = currentRect.left - (newItemWidth  - currentRect.width())/2;
			int top    = currentRect.top  - (newItemHeight - currentRect.height())/2;
			int right  = left + newItemWidth;
			int bottom = top  + newItemHeight;
			
			Rect resizedRect = new Rect(left, top, right, bottom);
			
			resizebleItem.setRect(resizedRect);
		}
	}
	
	public interface ResizeFrameCalculator
	{
		public float getSizeRatio(int currentFrame, int totalFrames, int direction);
	}
}
