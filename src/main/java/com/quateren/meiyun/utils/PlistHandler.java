/*
 * A SAX handler that collects, for each key in a plist, the strings of the array that follows it,
 * keeping keys in document order. Run the parse with it first; getMapResult, getConfigStringList
 * and pickConfigStringRandomly then read the collected map.
 */
package com.quateren.meiyun.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Reads a plist of the form dict → key → array of string into a map from each key to its strings.
 */
public class PlistHandler extends DefaultHandler {

	private final Map<String, ArrayList<String>> result = new LinkedHashMap<String, ArrayList<String>>();
	private final StringBuilder text = new StringBuilder();
	private ArrayList<String> current;
	private String key;
	private final Random random = new Random();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer is cleared at each start tag and appended to in characters. SAX may deliver
		// one element's text in several chunks, so the buffer ends holding the whole text of the
		// latest element.
		text.setLength(0);
		// An array opens a list only once a key has been seen. A later array under the same key
		// replaces the earlier one in the map.
		if (qName.equals("array") && key != null) {
			current = new ArrayList<String>();
			result.put(key, current);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// String elements outside an array are ignored, because current is null there. Clearing
		// current at the end of an array keeps later strings from joining it.
		if (qName.equals("key"))
			key = text.toString().trim();
		else if (qName.equals("string") && current != null)
			current.add(text.toString().trim());
		else if (qName.equals("array"))
			current = null;
	}

	public Map<String, ArrayList<String>> getMapResult() {
		return result;
	}

	public ArrayList<String> getConfigStringList(String key) {
		ArrayList<String> list = result.get(key);
		// An unknown key gives a new empty list rather than null. A known key returns the stored
		// list itself.
		return list == null ? new ArrayList<String>() : list;
	}

	/** One of the key's strings at random, or "" when it has none. */
	public String pickConfigStringRandomly(String key) {
		ArrayList<String> list = getConfigStringList(key);
		// With three strings, nextInt(3) picks an index from 0 to 2.
		return list.isEmpty() ? "" : list.get(random.nextInt(list.size()));
	}
}
