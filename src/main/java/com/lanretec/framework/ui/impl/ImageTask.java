/*
 * Queued image-render request that keeps the item's text at creation and the expected text; the
 * worker compares both by reference to see if the request is still current.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.ui.ImageCacheEntry;
import com.lanretec.framework.ui.layout.LayoutImage;

class ImageTask {
	ImageCacheEntry target;
	LayoutImage item;
	String originalText;
	String expectedText;
	
	ImageTask(ImageCacheEntry target, LayoutImage item, String expectedText) {
		this.target = target;
		this.item = item;
		this.originalText = item.getText();
		this.expectedText = expectedText;
	}
}
