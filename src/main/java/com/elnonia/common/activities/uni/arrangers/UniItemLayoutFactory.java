/*
 * Maps a type name to a prototype layout and asks that prototype for a new object, passing on the
 * property string and the activity.
 */
package com.elnonia.common.activities.uni.arrangers;

import com.elnonia.common.activities.CommonSurfaceActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Arrangement factory class.
 * 
 * 
 */
public class UniItemLayoutFactory
{
	/**
	 * Keyed by the type strings simple, custom and xml. Because the map is public and mutable,
	 * more types can be put into it before lookup.
	 */
	public static Map<String, UniItemLayout> arrangerMapping = new HashMap<String, UniItemLayout>();

	static
	{
		arrangerMapping.put("simple", new SimpleUniItemLayout());
		arrangerMapping.put("custom", new CustomUniItemLayout());
		arrangerMapping.put("xml",    new UniXMLLayout());
	}
	
	public static UniItemLayout getArrangerForType(String type, String property, CommonSurfaceActivity activity)
	{
		UniItemLayout arranger = arrangerMapping.get(type);
		
		if(arranger==null)
		{
			throw new RuntimeException("Unable to find arranger for type '" + type + "'");
		}
		
		return arranger.getNewObject(property, activity);
	}
}
