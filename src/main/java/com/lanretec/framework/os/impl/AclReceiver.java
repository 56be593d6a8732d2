/*
 * Reacts to Bluetooth link broadcasts. The device map changes only on the connect and disconnect
 * actions, but the listener is told for any broadcast that carries a device.
 */
package com.lanretec.framework.os.impl;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps OSReceivers.bluetoothDevices, keyed by address, as devices connect and disconnect, and
 * tells the app listener.
 */
class AclReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		// A broadcast without a device is ignored, and the listener is not called.
		if (device == null) {
			return;
		}
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
			OSReceivers.bluetoothDevices.put(device.getAddress(), device);
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
			OSReceivers.bluetoothDevices.remove(device.getAddress());
		}
		if (OSReceivers.appListener != null) {
			OSReceivers.appListener.onStateChanged();
		}
	}
}
