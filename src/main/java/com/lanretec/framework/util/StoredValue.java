/*
 * Holds a stored value as text. It parses the text into an int or long the first time one is asked
 * for and caches the number; the int constructor fills the int cache at once.
 */
package com.lanretec.framework.util;

public class StoredValue {
	private Long longCache;
	String text;
	private Integer intCache;
	
	public StoredValue(int value) {
		text = String.valueOf(value);
		intCache = new Integer(value);
	}

	public StoredValue(String value) {
		text = value;
	}
	
	public int asInt() {
		if(intCache == null)
			intCache = new Integer(Integer.parseInt(text));
		return intCache.intValue();
	}

	public boolean sameAs(StoredValue v) {
		// Compares the two texts, counting two null texts as equal; a null argument never matches.
		return (v != null && ((text != null && text.equals(v.text)) || (text == null && v.text == null)));
	}
	
	public long asLong() {
		if(longCache == null)
			longCache = new Long(Long.parseLong(text));
		return longCache.longValue();
	}
	
	public String toString() {
		return text;
	}
	
	
}
