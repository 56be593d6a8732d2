package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class ValueTimer extends DelayedCallback {
	public ValueTimer(ValueListener listener) {
		super(listener);
	}
}
