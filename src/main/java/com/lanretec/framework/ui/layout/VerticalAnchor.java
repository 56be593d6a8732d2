package com.lanretec.framework.ui.layout;

/**
 * The vertical counterpart of LayoutAnchor: the same kinds, applied to top, height and bottom.
 */
public class VerticalAnchor extends LayoutAnchor {

	/**
	 * Package-private: only code in this package makes vertical anchors.
	 */
	VerticalAnchor(int kind, int value, int weight) {
		super(kind, value, weight);
	}
}
