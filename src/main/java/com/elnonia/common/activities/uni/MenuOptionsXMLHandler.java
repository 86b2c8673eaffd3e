/*
 * A SAX handler that finds the menu containing a given entry, then answers neighbour and
 * random-pick queries about that menu. The text of each xml element is appended to the options
 * list. At the end of each menu element, the list is kept and later end tags are ignored if it
 * contains currentXML; otherwise the list is cleared for the next menu. With a null currentXML the
 * menu check is skipped, so entries from every menu accumulate. The queries read the list as the
 * parse left it.
 */
package com.elnonia.common.activities.uni;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MenuOptionsXMLHandler extends DefaultHandler {
	
	public static final String menu_tag = "menu";
	public static final String xml_tag = "xml";
	
	
	private List<String> options = new LinkedList<String>();
	private String currentXML;
	private String lastString = "";
	private boolean stopParsing = false;
	
	public MenuOptionsXMLHandler(String currentXML) {
		this.currentXML = currentXML;
		stopParsing = false;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Trimmed chunks are joined, so a name split across several calls is read whole.
		lastString += new String(ch, start, length).trim();
	}
	
	@Override
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Once the matching menu is found, later elements must neither add to its options nor
		// clear them.
		if(stopParsing) {
			return;
		}
		if(xml_tag.equals(localName)) {
			options.add(lastString);
			lastString = "";
		}
		if(menu_tag.equals(localName) && currentXML != null) {
			boolean inList = false;
			for(String xml: options) {
				if(currentXML.equals(xml)) {
					inList = true;
				}
			}
			// don't have this level in list
			if(!inList) {
				options.clear();
				return;
			}				
			stopParsing = true;
		}
		
	}
	
	public String getLeftOption() {
		String result = null;
		if(currentXML == null) {
			return result;
		}
		// indexOf gives the first match or -1. Example: with options [a, b, c] and currentXML b,
		// this returns a. If b is absent, required is -2 and the result is null.
		int current = options.indexOf(currentXML);
		int required = current - 1;
		if(required  >= 0) {
			result = options.get(required);
		}
		return result;
	}

	public String getRightOption() {
		String result = null;
		if(currentXML == null) {
			return result;
		}
		int current = options.indexOf(currentXML);
		// If currentXML is absent, current is -1, so the first option is returned whenever the
		// list is not empty.
		int required = current + 1;
		if(required  < options.size()) {
			result = options.get(required);
		}		
		return result;
	}
	
	public String getRandom() {
		if(options.size() == 0) {
			return null;
		}
		List<String> otherOptions = new LinkedList<String>();
		otherOptions.addAll(options);
		if(currentXML != null) {
			otherOptions.remove(currentXML);
		}
		if(otherOptions.isEmpty()) {
			return null;
		}
		Collections.shuffle(otherOptions);
						
		return otherOptions.get(0);
	}
	
}
