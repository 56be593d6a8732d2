package com.lanretec.framework.os.impl;

/**
 * Result of a device permission request: 1 granted, 2 denied.
 */
public interface PermissionCallback {
	/**
	 * Platform only ever passes 1 or 2; there is no pending or error state.
	 */
	void onResult(int state);
}
