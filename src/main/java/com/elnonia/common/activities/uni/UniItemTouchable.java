package com.elnonia.common.activities.uni;

import com.elnonia.common.activities.uni.manipulation.OnManipulationActionListener;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;

/**
 * When implemented by {@link UniItem}
 * allows item to interact with touches and 
 * other.
 *
 */
public interface UniItemTouchable {
	
	/**
	 * Implement this to control movement of UniItem. 
	 * @param command Touches command
	 * @param x Touch x coordinate
	 * @param y Touch y coordinate
	 * @param listener Callback that will be used to get messages from this item.
	 * @param dragAndDropHelper manipulation helper for the item.
	 * @return Result of touch command, it can be NULL.
	 */
	public String touch(String command, int x, int y, OnManipulationActionListener listener, UniItemManipulation dragAndDropHelper);
}
