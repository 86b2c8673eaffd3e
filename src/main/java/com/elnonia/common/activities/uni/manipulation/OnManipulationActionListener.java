package com.elnonia.common.activities.uni.manipulation;

/**
 * Receives string commands from manipulations, such as control item messages or pick and drop
 * results.
 */
public interface OnManipulationActionListener {
	
	/**
	 * Receive message from manipulation object that will be used by
	 * activity control elements
	 * @param message message from manipulation object that will be used by
	 * activity control elements
	 */
	public void onMessage(String message);
}
