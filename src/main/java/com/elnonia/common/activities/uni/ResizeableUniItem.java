package com.elnonia.common.activities.uni;

import android.graphics.Rect;

/**
 * If item implements such interface it can change its behaviour with
 * Grab&Drag.
 *
 */
public interface ResizeableUniItem {
	/**
	 * Sets new Rect for item.
	 * @param r new rect
	 */
	public void setRect(Rect r);
	/**
	 * Returns real fit rect for item.
	 * @return real fit rect
	 */
	public Rect getRealRect();
	

}
