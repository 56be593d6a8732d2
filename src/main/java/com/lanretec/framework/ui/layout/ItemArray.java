package com.lanretec.framework.ui.layout;

/**
 * A ListEntry of images only; values are its images.
 */
public class ItemArray extends ListEntry {

	public String[] values;

	/**
	 * Holds the very array passed in, not a copy.
	 */
	public ItemArray(String[] values) {
		super(values, null);
		this.values = values;
	}
}
