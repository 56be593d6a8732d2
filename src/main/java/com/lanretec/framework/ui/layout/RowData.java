package com.lanretec.framework.ui.layout;

/**
 * A ListEntry, under the name the roller models use.
 */
public class RowData extends ListEntry {

	/**
	 * icons and type stay null; the type null selects the default row template.
	 */
	public RowData(String[] images, String[] texts) {
		super(images, texts);
	}

	public RowData(String[] images, String[] texts, String[] icons) {
		super(images, texts, icons);
	}

	public RowData(String[] images, String[] texts, String[] icons, String type) {
		super(images, texts, icons, type);
	}
}
