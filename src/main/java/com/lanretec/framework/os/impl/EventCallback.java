package com.lanretec.framework.os.impl;

/**
 * Told of a system event: 0 connectivity, 1 phone state, 2 alarm.
 */
public interface EventCallback {
	void onEvent(int event);
}
