package com.lanretec.framework.util;

/**
 * A DelayedCallback under the name its callers use.
 */
public class DeferredCall extends DelayedCallback {
	public DeferredCall(ValueListener listener) {
		super(listener);
	}
}
