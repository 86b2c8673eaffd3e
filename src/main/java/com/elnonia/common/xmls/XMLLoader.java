/*
 * Parses an XML raw resource with a SAX reader, handing each parse event to the caller's handler,
 * which keeps the results.
 */
package com.elnonia.common.xmls;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLLoader {
	public static void parseXML(final int resourceXml,
			final Activity activity, final DefaultHandler handler) {
		Log.d("xml_parser", "Parsing XML=" + Integer.toHexString(resourceXml));
		try {
			final SAXParserFactory parseFactory = SAXParserFactory.newInstance();
			// Element and attribute local names are only reported by a namespace-aware parser.
			parseFactory.setNamespaceAware(true);
			final SAXParser xmlParser = parseFactory.newSAXParser();
			final XMLReader xmlIn = xmlParser.getXMLReader();
			xmlIn.setContentHandler(handler);
			// Try-with-resources closes the stream whether parsing ends or throws.
			try (final InputStream xmlStream = activity.getResources().openRawResource(resourceXml)) {
				xmlIn.parse(new InputSource(xmlStream));
			}

		} catch (final Throwable t) {
			// Any failure, such as a missing resource or malformed XML, is rethrown unchecked with
			// the original as cause.
			throw new RuntimeException(t);
		}
	}
}
