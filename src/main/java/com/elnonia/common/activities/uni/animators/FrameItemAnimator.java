/*
 * Base for animations that run a fixed number of frames on one item. Each animate call made while
 * running passes the current frame, the frame count and the direction (+1 or -1) to the subclass's
 * animateFrame, then steps. At either end it clamps the frame and stops itself. reverseStart flips
 * the direction and resumes from the current frame instead of restarting.
 */
package com.elnonia.common.activities.uni.animators;

import com.elnonia.common.activities.uni.UniItem;

public abstract class FrameItemAnimator implements Animator
{
	private UniItem item;
	private int numFrames;
	private boolean isAnimating = false;
	private int currentFrame = 0;
	/**
	 * Step direction: 1 is forward and -1 is backward, and only reverseStart changes it.
	 */
	private int dFrame = 1;
	
	public FrameItemAnimator(UniItem item, int numFrames)
	{
		this.item = item;
		this.numFrames = numFrames;
	}
	
	public final UniItem getItem()
	{
		return item;
	}
	
	public final int getFrame()
	{
		return currentFrame;
	}
	
	/**
	 * Draws the current frame, then steps. With numFrames 3 going forward it draws 0, 1, 2 and
	 * stays at 2; going back it then draws 2, 1, 0 and stays at 0.
	 */
	@Override
	public final void animate()
	{
		if(isAnimating())
		{
			animateFrame(currentFrame, numFrames, dFrame);
			
			currentFrame += dFrame;
			
			if(currentFrame>=numFrames && dFrame>0)
			{
				isAnimating=false;
				currentFrame = numFrames - 1;
			}
			
			if(currentFrame<0 && dFrame<0)
			{
				isAnimating=false;
				currentFrame = 0;
			}
		}
	}
	
	@Override
	public final void start()
	{
		// The frame is not reset, so starting again after a finished forward run redraws the last
		// frame once and then stops.
		isAnimating = true;
	}

	@Override
	public final void stop()
	{
		isAnimating = false;
	}

	@Override
	public final void reverseStart()
	{
		stop();
		dFrame = -1 * dFrame;
		start();
	}

	@Override
	public final boolean isAnimating()
	{
		return isAnimating;
	}
	
	@Override
	public final boolean isStartPosition()
	{
		// Going backward the run ends at frame 0.
		return currentFrame<=0;
	}
	
	@Override
	public void destroy()
	{
		if(item!=null)
		{
			item = null;
		}
	}
	
	abstract protected void animateFrame(int currentFrame, int totalFrames, int direction);
}
