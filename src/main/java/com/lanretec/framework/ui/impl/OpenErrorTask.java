package com.lanretec.framework.ui.impl;

/**
 * Posted when decoding fails; pauses the listener.
 */
class OpenErrorTask implements Runnable {
	final PlaybackTask playback;
	OpenErrorTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.pause();
	}
}
