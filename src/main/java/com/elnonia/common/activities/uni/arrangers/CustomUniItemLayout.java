/*
 * Builds a layout whose class is named in the property string. getNewObject loads that class by
 * reflection, creates it through its no-argument constructor, and passes the same property string
 * to it through setProperty. The instance itself is the factory's entry for this type: as a layout
 * it reports zero items, returns null from putItemsOnPlaces and counts as finished.
 */
package com.elnonia.common.activities.uni.arrangers;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.helpers.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * Allows an arrangement class to be created with custom x,y logic. 
 * 
 *
 */
public class CustomUniItemLayout implements UniItemLayout
{	
	@Override
	public void setProperty(CommonSurfaceActivity activity, String arrangerParameter)
	{
		
	}
	
	@Override
	public UniItemLayout getNewObject(String property, CommonSurfaceActivity activity)
	{
		Map<String, String> properties = StringHelper.getProperties(property);
		
		String className = properties.get("class");
		if(className==null)
		{
			// Without a class key, the whole string is taken as the class name.
			className = property;
		}
		
		try
		{
			if(className.startsWith("."))
			{
				// A leading dot makes the name relative to the activity's default package, which
				// is prefixed exactly as returned.
				className = activity.getDefPackage() + className;
			}
			
			Class<?> theClass = Class.forName(className);			
			UniItemLayout customUnisArrangment = (UniItemLayout)theClass.newInstance();
			customUnisArrangment.setProperty(activity, property);
			
			return customUnisArrangment;
			
		}catch(Throwable t)
		{
			// Any failure is rethrown unchecked with the class name, including a missing class, a
			// class that is not a UniItemLayout, or an exception from its setProperty.
			throw new RuntimeException("Unable to create class '" + className + ";" + t);			
		}
	}

	@Override
	public void onSurfaceDestroy()
	{
		
	}

	@Override
	public int getTotalItems(int itemObjectColor)
	{
		return 0;
	}

	@Override
	public List<UniItem> putItemsOnPlaces(int itemObjectColor, List<UniItem> arrangedItems)
	{
		return null;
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
	public void shuffle()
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
}
