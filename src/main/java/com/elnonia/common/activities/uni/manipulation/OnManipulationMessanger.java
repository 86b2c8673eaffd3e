package com.elnonia.common.activities.uni.manipulation;

/**
 * Implemented by manipulations that send messages outward. The listener is kept until replaced.
 */
public interface OnManipulationMessanger {
	
	/**
	 * Register  manipulation to activity that will perform desired actions
	 * @param listener
	 */
	public void  registrateListener(OnManipulationActionListener listener);
}
