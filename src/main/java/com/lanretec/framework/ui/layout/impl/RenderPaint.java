package com.lanretec.framework.ui.layout.impl;

import android.graphics.Paint;

/**
 * The paint of text and images drawn by a Painter.
 */
public class RenderPaint extends Paint {

	/** The x shift for the text alignment; the layout items align their lines themselves. */
	public float getAlignOffset() {
		// Always 0, so a caller adding it to x leaves the line where the layout put it.
		return 0;
	}
}
