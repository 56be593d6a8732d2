/*
 * Holds a primary string and a secondary string that stays null unless given.
 */
package com.lanretec.flyer;

public class StringPair {
	String secondary;
	String primary;
	StringPair(String primary) { this.primary = primary; }
	StringPair(String primary, String secondary) { this.primary = primary; this.secondary = secondary; }
}
