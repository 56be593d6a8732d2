/*
 * Describes one element's placement for layout: its anchors, position, margins, a size hint and
 * the rectangle computed for it. The base class answers with fixed defaults, meaning no size
 * limits (0) and a one-by-one cell, and its limit setters do nothing; GridMeasure overrides these.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.StringUtil;

/**
 * A layout node.
 */
public class LayoutMeasure {

	public LayoutAnchor horizontal;

	public VerticalAnchor vertical;

	public LayoutElement element;

	public LayoutRect margins;

	public int posX;

	public int posY;

	public LayoutRect calcedRect = new LayoutRect();

	public int sizeHint;

	public void setMaxWidth(int maxWidth) {}

	public void setMaxHeight(int maxHeight) {}

	public int getMinWidth() {
		return 0;
	}

	public int getMinHeight() {
		return 0;
	}

	public int getMaxWidth() {
		return 0;
	}

	public int getMaxHeight() {
		return 0;
	}

	public int getRowCount() {
		return 1;
	}

	public int getColumnCount() {
		return 1;
	}

	public String toString() {
		return StringUtil.formatMessage("({0}, {1}), Horiz({2}) Vert({3}) Margins({4}) Calced({5})", new Object[] { new Integer(posX), new Integer(posY), horizontal, vertical, margins, calcedRect });
	}

	/**
	 * A measure counts as computed only when none of the four edges of calcedRect equals
	 * Integer.MIN_VALUE.
	 */
	public boolean isCalced() {
		return calcedRect.left != Integer.MIN_VALUE && calcedRect.right != Integer.MIN_VALUE && calcedRect.top != Integer.MIN_VALUE && calcedRect.bottom != Integer.MIN_VALUE;
	}

	public LayoutMeasure(LayoutElement element, LayoutAnchor horiz, VerticalAnchor vert, int posx, int posy, LayoutRect margins, int sizeHint) {
		this.element = element;
		horizontal = horiz;
		vertical = vert;
		posX = posx;
		posY = posy;
		this.margins = margins;
		this.sizeHint = sizeHint;
	}

}
