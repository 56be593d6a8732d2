package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class DelayTimer extends DelayedCallback {
	public DelayTimer(ValueListener listener) {
		super(listener);
	}
}
