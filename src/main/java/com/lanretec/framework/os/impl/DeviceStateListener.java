package com.lanretec.framework.os.impl;

/**
 * Told when a Bluetooth device connects or disconnects.
 */
public interface DeviceStateListener {
	void onStateChanged();
}
