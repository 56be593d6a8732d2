/*
 * Notified by AudioRouter when the applied mode changes, and directly by BluetoothStateRunnable.
 */
package com.lanretec.framework.ui.impl;

public interface RouteChangeListener {
	void onRouteChanged();
}
