/*
 * Places items on positions read from XML resources. setProperty turns resource names into raw
 * IDs. reset then clears the positions and parses one randomly chosen resource with this object as
 * the SAX handler, so startElement, characters and endElement build the position list.
 * putItemsOnPlaces centres items on free positions of the requested colour and marks those
 * positions placed, and shuffle changes the order in which they fill. setProperty has to run
 * before reset, and reset before placing.
 */
package com.elnonia.common.activities.uni.arrangers;

import android.graphics.Rect;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.helpers.StringHelper;
import com.elnonia.common.xmls.XMLLoader;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Arranges uni items according with xml file.
 * 
 *
 */
public class UniXMLLayout extends DefaultHandler implements UniItemLayout
{
private int[] xmlResources;	
	
	private List<XMLPosition> positions = new LinkedList<XMLPosition>();
	
	private CommonSurfaceActivity activity = null;
	private XMLPosition currentPosition = null;
	private String lastString = "";
	private String property;
	
	public UniXMLLayout()
	{
		
	}
	
	@Override
	public final void setProperty(CommonSurfaceActivity activity, String propertiesAsString)
	{
		Map<String, String> properties = StringHelper.getProperties(propertiesAsString);
		String xmls = properties.get("xml");
		
		if(xmls==null)
		{
			// Without an xml key, the whole string is the comma-separated list of names.
			xmls = propertiesAsString;
		}
		
		List<String> xmlList = StringHelper.parseString(xmls, ",");
		
		xmlResources = new int[xmlList.size()];
		
		for(int i=0; i<xmlList.size(); i++)
		{
			xmlResources[i] = activity.getRawIDForName(xmlList.get(i));
		}
		
		this.activity = activity;
		this.property = propertiesAsString;
	}
	
	public final CommonSurfaceActivity getActivity()
	{
		return activity;
	}
	
	public final String getProperty()
	{
		return property;
	}
	
	@Override
	public UniItemLayout getNewObject(String property, CommonSurfaceActivity activity)
	{
		// The new object is not configured, so the caller still has to call setProperty on it.
		return new UniXMLLayout();
	}
	
	@Override
	public void onSurfaceDestroy()
	{
		if(positions!=null)
		{
			positions.clear();
			// After this, positions is null, so counting, placing, reset and shuffle can no longer
			// be used on this object.
			positions = null;
		}
		
		activity = null;
	}
	
	@Override
	public int getTotalItems(int itemObjectColor)
	{
		if(itemObjectColor==UniXMLLayout.ALL_COLORS)
		{
			// Placed positions are counted too, so the result is the layout's capacity rather than
			// what remains free.
			return positions.size();
		}else
		{
			int count = 0;
			for(XMLPosition pos : positions)
			{
				if(pos.color == itemObjectColor)
				{
					count++;
				}
			}
			
			return count;
		}
	}
	
	@Override
	public List<UniItem> putItemsOnPlaces(int itemObjectColor, List<UniItem> arrangedItems)
	{
		List<UniItem> arrangedItemsList = new LinkedList<UniItem>();
		
		int curItemIndex = 0;
		for(XMLPosition pos : positions)
		{
			if(pos.isPlaced==false && (itemObjectColor==UniXMLLayout.ALL_COLORS || pos.color==itemObjectColor))
			{
				// With 5 items and 3 free matching positions, only the first 3 items are placed
				// and returned. With 2 items, one position stays free for a later call.
				if(curItemIndex>=arrangedItems.size())
				{
					break;
				}
				
				UniItem item = arrangedItems.get(curItemIndex++);			
				arrangedItemsList.add(item);
				
				Rect rect = item.getRect();
				// The position marks the item's centre: an item 40 by 20 at (100,60) moves to
				// (80,50).
				item.moveTo(pos.x - rect.width()/2, pos.y - rect.height()/2);
				
				pos.isPlaced = true;
			}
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
		positions.clear();
    	
    	// Math.random is below 1, so with three resources the index is 0, 1 or 2.
    	int ranNum = (int)(xmlResources.length * Math.random());
    	XMLLoader.parseXML(xmlResources[ranNum], activity, this);
	}

	@Override
	public final void shuffle()
	{
		// Reordering the positions changes which item lands where on the next putItemsOnPlaces
		// call.
		Collections.shuffle(positions);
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
	
    // stores the text content found inside the current tag
   @Override
   public final void characters(char[] ch, int start, int length) throws SAXException
   {	   
	   super.characters(ch, start, length);
	   
	   // Text may come in several chunks, which are joined. startElement of a position clears it.
	   lastString += new String(ch, start, length);
   }
   
   // if found closing tag </....> do action
   @Override
   public final void endElement(String uri, String localName, String qName) throws SAXException
   {
	   super.endElement(uri, localName, qName);
	   
	   if(position_tag.equals(localName) && currentPosition!=null)
	   {
		   List<String> xy_pair = StringHelper.parseString(lastString);
		   // The first two tokens of the text are x and y in resource units, scaled to the screen:
		   // x 200 with ratio 1.5 becomes 300, truncated by the cast.
		   currentPosition.x = (int)(Integer.parseInt(xy_pair.get(0))*Settings.getTransformRatioX(activity));
		   currentPosition.y = (int)(Integer.parseInt(xy_pair.get(1))*Settings.getTransformRatioY(activity));
		   positions.add(currentPosition);
		   currentPosition = null;
	   }
   }  
   
   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
   {
	   super.startElement(uri, localName, qName, attributes);
	   
	   if(position_tag.equals(localName))
	   {
		   currentPosition = new XMLPosition();
		   lastString = "";
		   // The colour is read as hexadecimal, so ff0000 becomes 16711680, and a missing color
		   // attribute makes parseInt throw.
		   currentPosition.color = Integer.parseInt(attributes.getValue("color"), 16);
	   }
	   
   }
   
   public static final String position_tag = "position";
   
   public static class XMLPosition
   {
	   public int x;
	   public int y;
	   /**
	    * Matched against the colour requested in getTotalItems and putItemsOnPlaces.
	    */
	   public int color;
	   public boolean isPlaced = false;
   }
}
