package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class ScheduledTask extends DelayedCallback {
	public ScheduledTask(ValueListener listener) {
		super(listener);
	}
}
