/*
 * Reads a menu XML with SAX and collects the menu entries of one named menu_option. If menuName is
 * null, the first menu_option found is used instead. subLevel tracks how deep the parser is inside
 * the chosen option: -1 means the option has not been reached, 0 means inside it, and 1 means
 * inside one of its direct child options. Each direct child becomes a UniMenuItemImpl, filled from
 * its version, drawable and activity text. The one layout tag allowed at level 0 becomes the
 * UniItemLayout. getItems separately parses the resource xmlResID through a UniItemDefaultHandler.
 */
package com.elnonia.common.activities.uni;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.arrangers.UniItemLayoutFactory;
import com.elnonia.common.activities.uni.handlers.UniItemDefaultHandler;
import com.elnonia.common.xmls.XMLLoader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UniMenuDefaultHandler extends DefaultHandler {
	public static final String activity_tag = "activity";
	public static final String version_tag = "version";
	public static final String drawable_tag = "drawable";
	public static final String layout_tag = "layout";
	public static final String menu_option_tag = "menu_option";
	public static final String menu_option_name_attr_name = "name";
	public static final String type_attr_name = "type";
	private CommonSurfaceActivity activity;
	private UniItemDefaultHandler itemHandler = null;
	private String lastString = "";
	private int subLevel = -1;
	private String menuName;
	private List<UniMenuItemImpl> items = new ArrayList<UniMenuItemImpl>();
	private UniItemLayout layout = null;
	private int xmlResID;

	public UniMenuDefaultHandler(CommonSurfaceActivity activity, String menu_name, int menuResID) {
		this.activity = activity;
		this.menuName = menu_name;
		itemHandler = new UniItemDefaultHandler(this.activity);
		this.xmlResID = menuResID;
	}

    /**
     * Drops the activity and destroys the item handler, so the handler cannot be used again after
     * this call.
     */
    public void onDestroy() {
        activity = null;
        if (itemHandler != null){
            itemHandler.onDestroy();
            itemHandler = null;
        }
    }

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Read for every element, but it is only checked and used on menu_option tags.
		String name = attributes.getValue(menu_option_name_attr_name);
		if (menu_option_tag.equals(localName)) {
			if (name == null){
				throw new RuntimeException("Property '"
						+ menu_option_name_attr_name + "' is mandatory for tag '"
						+ menu_option_tag + "'");
			}
			// Example: name="main" with menuName "main" moves from -1 to 0. A child option then
			// moves to 1 and becomes an item, and a grandchild moves to 2 and is skipped.
			// Non-matching options stay at -1.
			if (subLevel == -1 && (menuName == null || name.equals(menuName))) {
				subLevel = 0;
			}
			else if(subLevel >= 0)
				subLevel++;
			if(subLevel == 1){
				UniMenuItemImpl menuOption = new UniMenuItemImpl(activity);
				menuOption.setOptionName(name);
				items.add(menuOption);
			}
		}
		// Only a layout sitting directly inside the chosen option counts. The text passed here is
		// whatever was gathered since the previous tag.
		if (subLevel == 0 && layout_tag.equals(localName)) {
		  if (layout != null){
			throw new RuntimeException("Only one '"+layout_tag +"' is accepted in xml");  
		  }
		  String type = attributes.getValue(type_attr_name);
		  if (type == null){
			throw new RuntimeException("Unable to find mandatory attribute '"
					+ type_attr_name + "' for '" + layout_tag + "' tag");  
		  }
		  layout = UniItemLayoutFactory.getArrangerForType(type, lastString, activity);
		}
		lastString = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The level drops before the check below, so closing a direct child option (1 to 0) fills
		// nothing. Text tags inside grandchild options are ignored.
		if (menu_option_tag.equals(localName) && subLevel >-1){
			subLevel--;
		}
		UniMenuItemImpl item = null;
		if(subLevel == 1){
			// The open child is always the last item added, because items are created in document
			// order at level 1.
			item = items.get(items.size()-1);
		}
		if(item != null){
			if(version_tag.equals(localName)){
				item.setVersion(lastString);
			}
			else if(drawable_tag.equals(localName)){
				item.setDrawable(lastString);
			}
			else if(activity_tag.equals(localName)){
				item.setOptionActivity(lastString);
			}
		}
		// The text inside the layout tag becomes its property string when the tag closes.
		if(layout_tag.equals(localName) && layout != null && subLevel == 0){
			layout.setProperty(activity, lastString);
		}
		lastString = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text split across several SAX calls is joined. Each start and end tag clears it after use.
		lastString += new String(ch, start, length);
	}

	public List<UniMenuItemImpl> getMenuOptions(){
		return items;
	}

	public UniItemLayout getItemLayout(){
		if(layout == null){
			throw new RuntimeException("'"+layout_tag+"' is mandatory for xml");
		}
		return layout;
	}

	public List<UniItem> getItems(){
		// Parses the resource again on every call, using the same item handler.
		XMLLoader.parseXML(xmlResID, activity, itemHandler);
		return itemHandler.getUniItems();
	}
}
