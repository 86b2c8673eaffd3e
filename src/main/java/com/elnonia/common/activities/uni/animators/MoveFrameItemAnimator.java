/*
 * Slides one item along a straight line from startPoint to finishPoint. Each frame yields a ratio,
 * either from the optional calculator or linearly over the frames, and the item's centre is placed
 * at the matching point.
 */
package com.elnonia.common.activities.uni.animators;

import android.graphics.Point;
import android.graphics.Rect;

import com.elnonia.common.activities.uni.UniItem;

public class MoveFrameItemAnimator extends FrameItemAnimator
{
	private Point startPoint;
	private Point finishPoint;
	private PositionCalculator positionCalculator;
	
	public MoveFrameItemAnimator(UniItem item, int numFrames, Point startPoint, Point finishPoint, PositionCalculator positionCalculator)
	{
		super(item, numFrames);
		
		this.startPoint = startPoint;
		this.finishPoint = finishPoint;
		this.positionCalculator = positionCalculator;
	}

	@Override
	protected void animateFrame(int currentFrame, int totalFrames, int direction)
	{
		float positionRatio;
		if(positionCalculator!=null)
		{
			positionRatio = positionCalculator.getPositionRatio(currentFrame, totalFrames, direction);
		}else
		{
			// The default is linear from the first frame to the last: frame 5 of 11 gives 0.5.
			positionRatio = (float)currentFrame / Math.max(1, totalFrames - 1);
		}
		
		// A ratio of 0.5 between (0,0) and (100,200) gives (50,100). Ratios outside 0..1 place the
		// item beyond the end points, and the int cast truncates.
		int x = (int)(startPoint.x + (finishPoint.x-startPoint.x)*positionRatio);
		int y = (int)(startPoint.y + (finishPoint.y-startPoint.y)*positionRatio);
		
		Rect rect = this.getItem().getRect();
		// Subtracting half the size centres the item: a 20 by 10 item at (50,100) moves to
		// (40,95).
		this.getItem().moveTo(x - rect.width()/2, y-rect.height()/2);
	}
	
	public interface PositionCalculator
	{
		public float getPositionRatio(int currentFrame, int totalFrames, int direction);
	}

}
