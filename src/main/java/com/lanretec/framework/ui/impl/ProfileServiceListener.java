/*
 * Keeps BluetoothScoManager.headsetProfile in step with the headset profile proxy requested in
 * initBluetooth. The field is set when the service connects and cleared when it disconnects.
 */
package com.lanretec.framework.ui.impl;

import android.bluetooth.BluetoothProfile;

import com.lanretec.framework.os.impl.Logger;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
	final BluetoothScoManager owner;
	ProfileServiceListener(BluetoothScoManager owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(int profileId, BluetoothProfile profile) {
		Logger.getInstance().log("FW_MEDIA", "BT service connected");
		owner.headsetProfile = profile;
	}

	@Override
	public void onServiceDisconnected(int profileId) {
		Logger.getInstance().log("FW_MEDIA", "BT service disconnected");
		owner.headsetProfile = null;
	}
}
