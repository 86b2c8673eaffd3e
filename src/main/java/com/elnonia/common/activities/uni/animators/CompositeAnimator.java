/*
 * Groups several animators and forwards each call to all of them in the order they were added, so
 * they start, step, reverse and are destroyed together.
 */
package com.elnonia.common.activities.uni.animators;

import java.util.ArrayList;
import java.util.List;

public class CompositeAnimator implements Animator
{
	private List<Animator> animators = new ArrayList<Animator>();
	
	public final void addAnimator(Animator animator)
	{
		animators.add(animator);
	}
	
	public final List<Animator> getAnimators()
	{
		// Returns the live list, so changes made through it change this composite.
		return animators;
	}
	
	@Override
	public void animate()
	{
		for(Animator animator : animators)
		{
			animator.animate();
		}
	}

	@Override
	public void start()
	{
		for(Animator animator : animators)
		{
			animator.start();
		}
	}

	@Override
	public void stop()
	{
		for(Animator animator : animators)
		{
			animator.stop();
		}
	}

	@Override
	public void reverseStart()
	{
		for(Animator animator : animators)
		{
			animator.reverseStart();
		}
	}

	@Override
	public boolean isAnimating()
	{
		// The group is running while at least one child runs, so an empty composite is never
		// animating.
		for(Animator animator : animators)
		{
			if(animator.isAnimating())
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean isStartPosition()
	{
		// The group is at the start only when every child is, and an empty composite counts as at
		// the start.
		for(Animator animator : animators)
		{
			if(animator.isStartPosition()==false)
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void destroy()
	{
		for(Animator animator : animators)
		{
			animator.destroy();
		}
		
		animators.clear();
	}
}
