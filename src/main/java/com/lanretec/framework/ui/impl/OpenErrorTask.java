package com.lanretec.framework.ui.impl;

/**
 * Posted when decoding fails; reports the error.
 */
class OpenErrorTask implements Runnable {
	final PlaybackTask playback;
	OpenErrorTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onError();
	}
}
