/*
 * A ListEntry whose texts are also exposed as labels and its icons as buttons. They are the same
 * array references, so a change to an element shows under both names.
 */
package com.lanretec.framework.ui.layout;

/**
 * A ListEntry; labels are its texts and buttons its icons (the same arrays).
 */
public class RowLayout extends ListEntry {

	public String[] labels, buttons;

	/**
	 * Only the type is set; images, texts, labels and buttons stay null.
	 */
	public RowLayout(String type) {
		super(type);
	}

	public RowLayout(String[] images, String[] texts) {
		// These two-array constructors leave buttons null, because no icons are given.
		super(images, texts);
		labels = texts;
	}

	public RowLayout(String[] images, String[] texts, String type) {
		super(images, texts, type);
		labels = texts;
	}

	public RowLayout(String[] images, String[] texts, String[] icons, String type) {
		super(images, texts, icons, type);
		labels = texts;
		buttons = icons;
	}

	public RowLayout(String[] images, String[] texts, String[] icons, String[] s3, String[] s4, String[] s5, String[] richTexts, String type) {
		super(images, texts, icons, s3, s4, s5, richTexts, type);
		labels = texts;
		buttons = icons;
	}
}
