package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class TimeoutTimer extends DelayedCallback {
	public TimeoutTimer(ValueListener listener) {
		super(listener);
	}
}
