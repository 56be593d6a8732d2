/*
 * Fades an element's alpha linearly to a fixed target, starting from the alpha the element has
 * when progress is first applied.
 */
package com.lanretec.framework.ui.layout;

public class FadeAnimation extends Animation {

	int targetAlpha;

	int startAlpha;

	boolean started;

	/**
	 * Takes the current clock as the start time and uses no interpolator.
	 */
	public FadeAnimation(long duration, int toAlpha) {
		super(System.currentTimeMillis(), duration, null);
		targetAlpha = toAlpha;
	}

	public FadeAnimation(long startTime, long duration, int toAlpha) {
		super(startTime, duration, null);
		targetAlpha = toAlpha;
	}

	public FadeAnimation(long startTime, long dur, int toAlpha, Interpolator hp) {
		super(startTime, dur, hp);
		targetAlpha = toAlpha;
	}

	public FadeAnimation(long startTime, long dur, int toAlpha, Interpolator hp, Runnable run) {
		super(startTime, dur, hp, run);
		targetAlpha = toAlpha;
	}

	protected void applyProgress(LayoutElement element, float elapsedFraction) {
		float remainingFraction = 1.0F - elapsedFraction;
		// The start alpha is captured only once per instance, because started is never reset. For
		// example, fading from 255 to 0 at progress 0.4 blends to 0.6 * 255 = 153 before rounding.
		if (!started) {
			startAlpha = element.getAlpha();
			started = true;
		}
		element.setAlpha(GestureDisplay.round(remainingFraction * startAlpha + targetAlpha * elapsedFraction));
	}
}
