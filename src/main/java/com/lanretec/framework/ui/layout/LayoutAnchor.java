/*
 * Holds one anchor as a kind, a value and a weight; only code in this package can construct one.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.StringUtil;

public class LayoutAnchor {

	int kind;

	int value;

	int weight;

	LayoutAnchor(int kind, int value, int weight) {
		this.kind = kind;
		this.value = value;
		this.weight = weight;
	}

	/**
	 * kind indexes LayoutItem.kindNames, so it must be a valid index into that array or formatting
	 * throws.
	 */
	public String toString() {
		return StringUtil.formatMessage("{0} {1} {2}", new Object[] { LayoutItem.kindNames[kind], new Integer(value), new Integer(weight) });
	}
}
