/*
 * Layout node that carries grid spans, row and column counts and size limits. It replaces the
 * fixed answers of LayoutMeasure (0 for limits, 1 for counts) with its stored fields, which stay 0
 * until assigned.
 */
package com.lanretec.framework.ui.layout;

/**
 * A layout node representing of one or more elements spanning a number of rows and columns.
 */
public class GridMeasure extends LayoutMeasure {

	public int spanX;

	public int spanY;

	public int columnCount;

	public int rowCount;

	public int minWidth;

	public int minHeight;

	public int maxWidth;

	public int maxHeight;

	/**
	 * Unlike the no-op setters in the base class, the limit setters here store the value, and
	 * getMaxWidth and getMaxHeight return it.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Adds the row count and then the column count to the base description.
	 */
	public String toString() {
		return super.toString() + " Count(" + rowCount + ", " + columnCount + ")";
	}

	public GridMeasure(LayoutElement element, LayoutAnchor horizontal, VerticalAnchor vertical, int posX, int posY, LayoutRect margins, int sizeHint) {
		super(element, horizontal, vertical, posX, posY, margins, sizeHint);
	}

}
