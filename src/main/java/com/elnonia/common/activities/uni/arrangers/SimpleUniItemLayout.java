/*
 * Layout that leaves items where they already are. Placing only copies the given items into a new
 * list, it reports room for INFINITY (10000) items of any colour, and it always counts as
 * finished.
 */
package com.elnonia.common.activities.uni.arrangers;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

import java.util.LinkedList;
import java.util.List;

/**
 * Arranges the uni items with a simple layout,
 * keeping them where they are.
 * 
 *
 */
public class SimpleUniItemLayout implements UniItemLayout
{
	@Override
	public void onSurfaceDestroy()
	{
		
	}

	@Override
	public void setProperty(CommonSurfaceActivity activity, String arrangerParameter)
	{
		
	}
	
	@Override
	public UniItemLayout getNewObject(String property, CommonSurfaceActivity activity)
	{
		// The property string is ignored, and each call yields a fresh instance.
		return new SimpleUniItemLayout();
	}
	
	@Override
	public int getTotalItems(int itemObjectColor)
	{
		return INFINITY;
	}
	
	@Override
	public List<UniItem> putItemsOnPlaces(int itemObjectColor, List<UniItem> arrangedItems)
	{
		// A new list is returned, so callers can change the result without touching the input, and
		// no item is moved.
		List<UniItem> arrangedItemsList = new LinkedList<UniItem>();
		
		for(UniItem item : arrangedItems)
		{
			arrangedItemsList.add(item);
		}		
		
		return arrangedItemsList;
	}

	@Override
	public void finalize(UniCanvas uniCanvas)
	{
		
	}

	@Override
	public void reset()
	{
		
	}

	@Override
	public boolean hasFinishedArrangement(List<UniItem> items)
	{
		return true;
	}

	@Override
	public void applyDynamic(List<UniItem> items)
	{		
		
	}

	@Override
	public void shuffle()
	{
		
	}
}
