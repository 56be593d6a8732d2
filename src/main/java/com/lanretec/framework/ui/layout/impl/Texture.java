package com.lanretec.framework.ui.layout.impl;

/**
 * An image that a Painter draws: MaskedBitmap on the Canvas back end, MaskedLayer on the GL one.
 */
public interface Texture {

	int getWidth();

	int getHeight();

	boolean isClipped();

	/**
	 * True while the texture stands in for an image that is not loaded yet.
	 */
	default boolean isPlaceholder() {
		// Only an implementation that overrides this can be refilled. ImageLoader.load decodes
		// again whenever it returns true.
		return false;
	}
}
