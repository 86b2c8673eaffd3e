/*
 * Contract for an animation stepped by repeated animate calls, which can be started, stopped,
 * reversed, queried and destroyed.
 */
package com.elnonia.common.activities.uni.animators;

public interface Animator
{
	public void animate();
	
	public void start();
	public void stop();
	public void reverseStart();
	
	public boolean isAnimating();
	public boolean isStartPosition();
	
	public void destroy();
}
