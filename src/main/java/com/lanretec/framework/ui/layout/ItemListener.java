package com.lanretec.framework.ui.layout;

/**
 * Decides whether one cell (column, row) of a repeated grid child is painted.
 */
public interface ItemListener {

	/**
	 * Return false to leave the cell at this column and row unpainted.
	 */
	boolean accept(LayoutElement element, int column, int row);
}
