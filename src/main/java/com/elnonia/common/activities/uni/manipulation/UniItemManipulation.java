package com.elnonia.common.activities.uni.manipulation;

import android.view.MotionEvent;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

import java.util.List;
import java.util.Map;

/**
 * Contract between a surface activity and a manipulation. Factory entries act as prototypes, and
 * getNewObject builds the working instance.
 */
public interface UniItemManipulation {
	
	/**
	 * Prepares this manipulation for the given canvas, layout and items
	 * held by the activity.
	 */
	public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items, CommonSurfaceActivity activity);
	
	/**
	 * Get manipulator based on other loaded properties.
	 * @param className name of the manipulation class to create
	 * @return new manipulation object
	 */
	public UniItemManipulation getNewObject(String className, CommonSurfaceActivity activity);
	
	/**
	 * This method fires when user make touch over canvas.
	 * @param event Desired event
	 * @param uniItems items on the surface
	 * @return <b>true</b> if event was properly handled by this method,
	 * <b>false</b> otherwise.
	 */
	public boolean onSurfaceTouch(MotionEvent event, List<UniItem> uniItems);
	
	/**
	 * This method fires when surface is drawing.
	 *  
	 * @param canvas Canvas object on which rendering should be performed
	 */

	public void onSurfaceDraw(UniCanvas canvas);
	
	/**
	 * Set properties for manipulator to overwrite defaults.
	 * @param properties
	 */
	public void setProperties(Map<String, String> properties);
	
	/**
	 * Add control items that user will operate after all actions, 
	 * such as Done button or Back
	 * @param item UniItem to associate with physical view element
	 * animated icon for example.
	 * @param listener Listener that will be initialized when user
	 * presses desired button
	 * @param align alignment of the control item
	 * @param message message sent to the listener
	 */
	public void addOnTouchControlItem(UniItem item, OnManipulationActionListener listener, int align, String message);

	
	/**
	 * Get properties that was parsed to activity
	 * @return Map of properties that was attached to activity
	 * which is currently holding this manipulator
	 */	
	public Map<String,String> getProperties();
	
	/**
	 * Releases resources held by this manipulation when the surface is destroyed.
	 */
	public void onSurfaceDestroy();
}
