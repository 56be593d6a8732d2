/*
 * Reacts to a Bluetooth device-state change, but only during active playback. When Bluetooth audio
 * is available it forces a route notification so the player re-checks its stream type. Otherwise
 * it reapplies routing for the current speaker setting.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.Logger;

class BluetoothStateRunnable implements Runnable {
	final BluetoothScoManager owner;
	
	BluetoothStateRunnable(BluetoothScoManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.owner.player.playbackActive) {
			boolean btAvail = owner.isBluetoothAvailable();
			if (btAvail) {
				// Set BT mode
				Logger.getInstance().log(3, "FW_MEDIA", "BT bluetoothOnStateChanged ON");
				
				// With audioMode -1, getAudioStreamType returns the music stream, and streamType
				// -1 matches no stream. PlayerStreamListener therefore sees a change and
				// re-creates a prepared MediaPlayer.
				owner.owner.audioMode = -1;	// set to undefined so listener will be called
				owner.owner.player.streamType = -1;
				
				owner.owner.listener.onRouteChanged();
			} else
			if (!btAvail) {
				Logger.getInstance().log(3, "FW_MEDIA", "BT bluetoothOnStateChanged OFF");
				// The reset makes setRouteMode apply the mode and notify even if the mode is
				// unchanged.
				owner.owner.audioMode = -1;
				owner.owner.applySpeakerRouting(owner.owner.player.speakerOn);
			}
		}
	}
}
