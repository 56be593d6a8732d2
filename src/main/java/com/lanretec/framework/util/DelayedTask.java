package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class DelayedTask extends DelayedCallback {
	public DelayedTask(ValueListener listener) {
		super(listener);
	}
}
