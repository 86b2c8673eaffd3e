/*
 * Builds UniItem objects from an XML document fed through a SAX parser. startElement resets the
 * collected text and, when an item element opens, clears the property map; characters gathers the
 * text; endElement either stores that text under the closing element's local name or, when an item
 * closes, turns the gathered properties into one item. The item's class comes from the type
 * attribute of the latest drawable element, its drawable from the drawable text, and its name,
 * group, flags and position from the other properties. Items accumulate in parse order.
 */
package com.elnonia.common.activities.uni.handlers;

import android.graphics.Point;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.FakeUniItem;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniItemImpl;
import com.elnonia.common.activities.uni.UniSVGItemImpl;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.StringHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UniItemDefaultHandler extends DefaultHandler {

    public static final String item_tag = "item";
    public static final String flags_tag = "flags";
    public static final String name_tag = "name";
    public static final String drawable_tag = "drawable";
    public static final String drawable_type_attr_name = "type";
    public static final String name_attr_name = "name";
    private static final String SIMPLE_TYPE = "simple";
    private static final String SVG_TYPE = "svg";
    private static final String FAKE_TYPE = "fake";
    private static final String group_tag = "group";
    private static final String RASTERIZE = "rasterize";

    private List<UniItem> items = new LinkedList<UniItem>();
    /**
     * Maps a child element's local name to its text, e.g. name maps to door; cleared when an item
     * opens, so properties never carry over between items.
     */
    private Map<String, String> propertiesMap = new HashMap<String, String>();
    private String lastString = "";
    /**
     * Not reset when an item opens, so an item without its own drawable element reuses the
     * previous item's type; null until the first drawable element.
     */
    private String drawable_type;
    private CommonSurfaceActivity activity = null;


    public UniItemDefaultHandler(CommonSurfaceActivity activity) {
        this.activity = activity;
    }

    /**
     * Drops the activity reference; any item built after this receives null as its activity.
     */
    public void onDestroy() {
        activity = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text may arrive in several chunks, so each trimmed chunk is appended instead of
        // replacing lastString.
        lastString = lastString + new String(ch, start, length).trim();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (item_tag.equals(localName)) {
            UniItem currentItem = null;
            CommonSurfaceActivity.ResourceGetter resourceGetter = null;
            if (SIMPLE_TYPE.equals(drawable_type)) {
                currentItem = new UniItemImpl(activity);

                resourceGetter = CommonSurfaceActivity.DRAWABLE_RESOURCE_GETTER;

            } else if (SVG_TYPE.equals(drawable_type)) {
                currentItem = new UniSVGItemImpl(activity);

                resourceGetter = CommonSurfaceActivity.RAW_RESOURCE_GETTER;

            } else if (FAKE_TYPE.equals(drawable_type)) {
                currentItem = new FakeUniItem();
            } else {
                // any other type is treated as a class name with a (CommonSurfaceActivity) constructor
                try {
                    Class currentClass = Class.forName(drawable_type);
                    Constructor constructor = currentClass.getConstructor(new Class[]{CommonSurfaceActivity.class});
                    currentItem = (UniItem) constructor.newInstance(activity);
                    resourceGetter = CommonSurfaceActivity.RAW_RESOURCE_GETTER;
                } catch (Throwable t) {
                    // Any failure, from an unknown class to a missing or throwing constructor,
                    // becomes a RuntimeException naming the type and ends the parse.
                    throw new RuntimeException(t + " : drawable_type = " + drawable_type);
                }
            }


            // The drawable text is split at commas, e.g. a,b yields two names and therefore a
            // composite item.
            List<String> drawables = StringHelper.parseString(propertiesMap.get(drawable_tag), ",");

            if (drawables.size() == 1) {
                // The fake type leaves resourceGetter null, so such an item never gets a drawable.
                if (resourceGetter != null) {
                    currentItem.setDrawable(resourceGetter.getID(activity, drawables.get(0)));
                }
            }

            if (drawables.size() > 1) {
                if (resourceGetter != null) {
                    // With several drawables, the item created above is replaced by a centered
                    // composite whose children are all SVG items, one per name, whatever type was
                    // declared.
                    UniCompositeItem compositeItem = new UniCompositeItem(activity, UniCompositeItem.TYPE.CENTERED);
                    for (String drawable : drawables) {
                        UniItem item = new UniSVGItemImpl(activity);
                        item.setDrawable(resourceGetter.getID(activity, drawable));
                        compositeItem.addUniItem(item);
                    }
                    currentItem = compositeItem;
                }
            }

            // Values come from the name, group and flags elements closed inside this item; absent
            // ones are null.
            currentItem.setName(propertiesMap.get(name_tag));
            currentItem.setGroup(propertiesMap.get(group_tag));
            currentItem.setFlags(propertiesMap.get(flags_tag));

            moveToXY(currentItem);

            // Items flagged rasterize have getBitmap called once here, during parsing; the
            // returned value is not kept.
            if (UniItemHelper.hasFlag(currentItem, RASTERIZE)) {
                currentItem.getBitmap();
            }

            items.add(currentItem);
        } else {
            // Every non-item element records its text, including elements outside any item.
            propertiesMap.put(localName, lastString);
        }
    }


    private void moveToXY(UniItem item) {
        // The xy value is looked up inside the flags string, not as its own element, and converted
        // through Settings for this activity; items without it are not moved.
        String xy = StringHelper.findProperty(item.getFlags(), "xy");
        if (xy != null) {
            Point p = Settings.getTransformedPoint(activity, xy);
            item.moveTo(p.x, p.y);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Reset at every start tag, so each element's entry holds only the text seen since the
        // latest start tag.
        lastString = "";

        if (drawable_tag.equals(localName)) {
            drawable_type = attributes.getValue(drawable_type_attr_name);
        }

        if (item_tag.equals(localName)) {

            propertiesMap.clear();
        }
    }


    public List<UniItem> getUniItems() {
        return items;
    }

    public final CommonSurfaceActivity getActivity() {
        return activity;
    }

}
