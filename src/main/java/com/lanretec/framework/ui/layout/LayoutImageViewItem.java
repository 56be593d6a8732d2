package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.DelayedCallback;

/**
 * An image that turns (a wait spinner) while started: it steps 10 degrees every
 * GestureDisplay.frameInterval milliseconds.
 */
public class LayoutImageViewItem extends LayoutImageItem {

	public int angle;

	public LayoutImage image, fadeIn, fadeOut;

	public LayoutImageViewItem animator = this;

	public DelayedCallback display = new DelayedCallback(new RotateImageTask(this));

	protected LayoutElement createElement() {
		// All three fields refer to the same element, so fading fadeIn or fadeOut fades this
		// image.
		image = fadeIn = fadeOut = (LayoutImage) super.createElement();
		return image;
	}

	public void start() {
		display.schedule(0);
	}

	public void stop() {
		display.unschedule();
	}

	/** Fades the image from alpha from to alpha to over ms. */
	public void animateTo(int from, int to, long ms) {
		// The alpha is set to from first, so the fade starts there whatever alpha the element had.
		image.setAlpha(from);
		GestureDisplay.startAnimation(image, new FadeAnimation(System.currentTimeMillis(), ms, to));
	}
}
