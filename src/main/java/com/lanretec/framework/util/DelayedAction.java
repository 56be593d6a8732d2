package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class DelayedAction extends DelayedCallback {
	public DelayedAction(ValueListener listener) {
		super(listener);
	}
}
