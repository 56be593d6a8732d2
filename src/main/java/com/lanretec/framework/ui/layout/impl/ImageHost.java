package com.lanretec.framework.ui.layout.impl;

import com.lanretec.framework.ui.layout.LayoutRect;

/**
 * An element that paints itself: clip is in the coordinates of its container, after the
 * container's translation; parentAlpha is 0..255; drawQueue[0] is set when queued content exists.
 */
public interface ImageHost {

	/**
	 * drawQueue has one element so that the callee can set it for the caller to read.
	 */
	void paint(Painter painter, LayoutRect clip, boolean flip, int parentAlpha, boolean[] drawQueue);
}
