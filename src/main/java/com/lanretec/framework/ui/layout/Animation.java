/*
 * Base for timed element animations: it holds the timing, an optional interpolator and a
 * completion callback, and each subclass turns a progress fraction into changes on a
 * LayoutElement.
 */
package com.lanretec.framework.ui.layout;

/**
 * Abstraction of a customisable {@link LayoutElement} transition
 */

public abstract class Animation {

	public long startTime;

	public long duration;

	public Interpolator interpolator;

	public Runnable onFinish;

	public Animation(long nowTime, long dur, Interpolator interp) {
		this(nowTime, dur, interp, null);
	}

	public Animation(long nowTime, long dur, Interpolator interp, Runnable run) {
		// startTime is set to nowTime plus dur, so nowTime 1000 and dur 300 store 1300.
		startTime = nowTime + dur;
		duration = dur;
		interpolator = interp;
		onFinish = run;
	}

	/**
	 * The subclasses shown here treat progress 0 as the starting values and 1 as the target.
	 */
	protected abstract void applyProgress(LayoutElement element, float progress);
}
