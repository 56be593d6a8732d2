package com.lanretec.framework.ui.layout;

/**
 * One entry of an ItemSource: the images, texts, icons (glyph texts) and rich texts that the
 * items of its row template show, the type that names that template (null for the default), and
 * the caller's tag. ListRow, RowLayout, RowData and ItemArray are this entry under the names their
 * sources use.
 */
public class ListEntry {

	/**
	 * The arrays are kept as given, not copied; later changes by the caller show in the entry.
	 */
	public String[] images, texts, icons, richTexts;

	public String type;

	public Object tag;

	/**
	 * Only the type; all arrays stay null.
	 */
	public ListEntry(String type) {
		this.type = type;
	}

	public ListEntry(String[] images, String[] texts) {
		this(images, texts, (String[]) null, null);
	}

	public ListEntry(String[] images, String[] texts, String[] icons) {
		this(images, texts, icons, null);
	}

	public ListEntry(String[] images, String[] texts, String type) {
		this(images, texts, (String[]) null, type);
	}

	public ListEntry(String[] images, String[] texts, String[] icons, String type) {
		this.images = images;
		this.texts = texts;
		this.icons = icons;
		this.type = type;
	}

	/**
	 * richTexts is set after the four-array constructor, which leaves it null; s3, s4 and s5 are
	 * not stored.
	 */
	public ListEntry(String[] images, String[] texts, String[] icons, String[] s3, String[] s4, String[] s5, String[] richTexts, String type) {
		this(images, texts, icons, type);
		this.richTexts = richTexts;
	}
}
