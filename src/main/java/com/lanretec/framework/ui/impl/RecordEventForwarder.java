/*
 * Relays recorder view events unchanged to a RecorderEventSender, which turns them into media
 * events on the player.
 */
package com.lanretec.framework.ui.impl;

class RecordEventForwarder implements RecorderEventListener {
	final MediaPlaybackController player;
	final RecorderEventSender listener;
	
	RecordEventForwarder(MediaPlaybackController player, RecorderEventSender listener) {
		this.player = player;
		this.listener = listener;
	}

	@Override
	public void onRecordError() {
		listener.onRecordError();
	}

	@Override
	public void onRecordStop() {
		listener.onRecordStop();
	}
}
