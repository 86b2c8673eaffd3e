package com.elnonia.common.activities.uni.arrangers;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

import java.util.List;

/**
 * Interface for all UniItem arrangement implementators.
 * It allows custom arrangements and properties.
 * 
 *
 */
public interface UniItemLayout
{
	/**
	 * Passing ALL_COLORS as itemObjectColor matches items of every color.
	 */
	public final int ALL_COLORS = -1;
	/**
	 * Capacity reported by layouts that have no fixed number of places.
	 */
	public final int INFINITY   = 10000;
	
	public void setProperty(CommonSurfaceActivity activity, String properties);
	
	/**
	 * Instances in the factory map are templates. This returns the instance actually used.
	 */
	public UniItemLayout getNewObject(String property, CommonSurfaceActivity activity);

	public void onSurfaceDestroy();
	
	//to know if all items arranged
	public int  getTotalItems(int itemObjectColor);
	
	//put UniItem objects on proper places
	public List<UniItem> putItemsOnPlaces(int itemObjectColor, List<UniItem> arrangedItems);
	
	//call to finalize after getting items,some calculations may be needed
	public void finalize(UniCanvas uniCanvas);
	
	public void reset();
	
	public void shuffle();
	
	//apply changes of dynamic arrangement
	//for arrangers that own UniItem list
	public boolean hasFinishedArrangement(List<UniItem> items);
	public void applyDynamic(List<UniItem> items);
}
