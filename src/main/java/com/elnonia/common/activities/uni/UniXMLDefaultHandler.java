/*
 * Extends the item handler so the same XML can also set up a screen: one layout, at most one
 * operator and one manipulation, control items, static SVG items, and the name of a menu XML.
 * Every element's trimmed text is also stored in customData under its tag name. The "type"
 * attribute is read when an element starts, and the object is built when it ends from the text
 * gathered in between. include_xml parses another raw resource through this same handler, so the
 * limits on operators and manipulations also cover included files.
 */
package com.elnonia.common.activities.uni;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.arrangers.UniItemLayoutFactory;
import com.elnonia.common.activities.uni.handlers.UniItemDefaultHandler;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulation;
import com.elnonia.common.activities.uni.manipulation.UniItemManipulationFactory;
import com.elnonia.common.activities.uni.operators.UniItemOperatorFactory;
import com.elnonia.common.activities.uni.operators.UniOperator;
import com.elnonia.common.helpers.StringHelper;
import com.elnonia.common.xmls.XMLLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UniXMLDefaultHandler extends UniItemDefaultHandler {

	public static final String layout_tag = "layout";
	public static final String type_attr_name = "type";
	public static final String manipulation_tag = "manipulation";
	public static final String operator_tag = "operator";
	public static final String control_item_tag = "control_item";
	public static final String control_drawable_tag = "control_drawable";
	public static final String control_message_tag = "control_message";
	public static final String control_align_tag = "control_align";
	public static final String include_xml_tag = "include_xml";
	public static final String name_attr_name = "name";
    private static final String static_item_svg_tag = "static_item_svg";


	private UniItemLayout lastArranger = null;
	private UniOperator lastOperator = null;
	private String lastOperatorType = null;
	private UniItemManipulation manipulation = null;
	private String lastManipulationType = null;
	private String lastArrangerType;
	private String lastString = "", type;
	private List<ControlItem> controlItems = new LinkedList<ControlItem>();
	private ControlItem lastControlItem = null;
	private Map<String, String> customData = new HashMap<String, String>();
	private List<UniItem> staticItems = new LinkedList<UniItem>();
    private String menuOptionsXML = "";
    private Map<String, String> lastElementAttributes = new HashMap<String, String>();
	public UniXMLDefaultHandler(CommonSurfaceActivity activity) {
		super(activity);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Each chunk is trimmed on its own, so the chunks "foo " and "bar" join to "foobar".
		lastString += new String(ch, start, length).trim();
	}

    private static final String CLASS_PROPERTY = "class";

    @Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		CommonSurfaceActivity activity = getActivity();

		// Built only when the start tag recorded a type, which startElement already requires.
		if (operator_tag.equals(localName) && lastOperatorType != null) {
			lastOperator = UniItemOperatorFactory.getOperatorForType(
					lastOperatorType, lastString, activity);
		} else if (manipulation_tag.equals(localName)
				&& lastManipulationType != null) {
			// The text is parsed into properties, and the value under "class" is handed to the
			// factory along with the type.
			Map<String, String> manipulation_properties = StringHelper
					.getProperties(lastString);
			manipulation = UniItemManipulationFactory.getManipulationForType(
					lastManipulationType,
					manipulation_properties
                            .get(CLASS_PROPERTY
                            ),
					activity);
			manipulation.setProperties(manipulation_properties);
		} else if (layout_tag.equals(localName)) {
			// Not limited to one: a later layout tag replaces the earlier arranger. The type may
			// be null if the tag had no type attribute.
			lastArranger = UniItemLayoutFactory.getArrangerForType(
					lastArrangerType, lastString, activity);
			lastArranger.setProperty(activity, lastString);
		} else if (control_item_tag.equals(localName)) {
			// Added when the tag closes, after its child tags have filled the fields.
			// control_drawable, control_message and control_align must sit inside a control_item,
			// and align must parse as an integer.
			controlItems.add(lastControlItem);
		} else if (control_drawable_tag.equals(localName)) {
			lastControlItem.drawable = lastString;
		} else if (control_message_tag.equals(localName)) {
			lastControlItem.message = lastString;
		} else if (control_align_tag.equals(localName)) {
			lastControlItem.align = Integer.parseInt(lastString);
		} else if (include_xml_tag.equals(localName) && includingAccepted()) {
            // The included resource is parsed re-entrantly into this same handler before this
            // element finishes.
            XMLLoader.parseXML(activity.getRawIDForName(lastString), activity, this);
		}
        else if (UniXMLMenuActivity.MENU_XML.equals(localName)){
            menuOptionsXML = lastString;
        }
        else if (static_item_svg_tag.equals(localName)){
            UniItem item = new UniSVGItemImpl(activity);
            item.setDrawable(activity.getRawIDForName(lastString));
            staticItems.add(item);
        }
        // Recorded for every element, so a repeated tag keeps its last text. A container's text is
        // only what follows its last child, because each start tag clears the buffer.
        customData.put(localName, lastString);
		lastString = "";
	}

    /**
     * Each attribute of the last started element must equal the activity's context parameter of
     * the same name, and a missing parameter rejects the include. Example: <include_xml
     * mode="hard"> is parsed only when getContextParameter("mode") returns "hard". An include with
     * no attributes is always accepted.
     */
    private boolean includingAccepted() {
        CommonSurfaceActivity activity = getActivity();
        for (String key : lastElementAttributes.keySet()){
            String keyValue = lastElementAttributes.get(key);
            String storedValue = activity.getContextParameter(key);
            if (storedValue == null || !keyValue.equals(storedValue)){
                return false;
            }
        }
        return true;
    }

    @Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
        // Recorded for every element, because includingAccepted runs at an end tag and reads the
        // attributes of the most recent start tag.
        fillLastElementAttributes(attributes);
		lastString = "";
		type = attributes.getValue(type_attr_name);
		if (layout_tag.equals(localName)) {
			lastArrangerType = type;
		} else if (operator_tag.equals(localName)) {
			if (lastOperator != null) {
				throw new RuntimeException("Only one '" + operator_tag
						+ "' is accepted in xml");
			}
			if (type == null) {
				throw new RuntimeException(
						"Unable to find mandatory attribute for '"
								+ operator_tag + "' tag");
			}
			lastOperatorType = type;
		} else if (manipulation_tag.equals(localName)) {
			if (manipulation != null) {
				throw new RuntimeException("Only one '" + manipulation_tag
						+ "' is accepted in xml");
			}
			if (type == null) {
				throw new RuntimeException(
						"Unable to find mandatory attribute for '"
								+ manipulation_tag + "' tag");
			}
			lastManipulationType = type;
		} else if (control_item_tag.equals(localName)) {
            // The type and id attributes may both be null here; ControlItem.CANCEL_TYPE names one
            // value the type can take.
            lastControlItem = new ControlItem(type, attributes.getValue("id"));
		}
    }

    /**
     * Keyed by local name, and each value is read by its index.
     */
    private void fillLastElementAttributes(Attributes attributes) {
        // Cleared first so only the newest element's attributes remain.
        lastElementAttributes.clear();
        for (int i = 0; i < attributes.getLength(); i++){
            String localName = attributes.getLocalName(i);
            String value = attributes.getValue(i);
            lastElementAttributes.put(localName, value);
        }
    }

    public class ControlItem {
		public static final String CANCEL_TYPE = "cancel";
		public String type;
		public String message;
		public String drawable;
		public String id;
		public int align;

		public ControlItem(String type, String id) {
			this.type = type;
			this.id = id;
		}
	}

	/**
	 * Throws if no layout tag has been closed yet.
	 */
	public UniItemLayout getItemLayout() {
		if (lastArranger == null) {
			throw new RuntimeException("'" + layout_tag
					+ "' is mandatory for xml");
		}
		return lastArranger;
	}

	public UniOperator getOperator() {
		return lastOperator;
	}

	public UniItemManipulation getManipulation() {
		return manipulation;
	}

	public List<ControlItem> getControlItems() {
		return controlItems;
	}

	public Map<String, String> getCustomData() {
		return customData;
	}

	public List<UniItem> getStaticItems() {
		return staticItems;
	}

    public String getMenuOptionsXML() {
        return menuOptionsXML;
    }
}
