/*
 * Turns any MediaRecorder error into the sender's record-error event, whatever the what and extra
 * codes.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaRecorder;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {
	final MediaPlaybackController player;
	final RecorderEventSender listener;
	RecorderErrorListener(MediaPlaybackController player, RecorderEventSender listener) {
		this.player = player;
		this.listener = listener;
	}
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		listener.onRecordError();
	}
}
