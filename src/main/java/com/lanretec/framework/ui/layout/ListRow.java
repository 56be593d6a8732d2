/*
 * A ListEntry that also exposes its icons under the name rightTexts.
 */
package com.lanretec.framework.ui.layout;

/**
 * A ListEntry; rightTexts are its icons.
 */
public class ListRow extends ListEntry {

	public String[] rightTexts;

	public ListRow(String[] images, String[] texts) {
		super(images, texts);
	}

	public ListRow(String[] images, String[] texts, String[] icons) {
		super(images, texts, icons);
		// Only this constructor sets rightTexts, to the same array as icons; otherwise it stays
		// null.
		rightTexts = icons;
	}
}
