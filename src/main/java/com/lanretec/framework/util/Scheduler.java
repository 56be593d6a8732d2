package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class Scheduler extends DelayedCallback {
	public Scheduler(ValueListener listener) {
		super(listener);
	}
}
