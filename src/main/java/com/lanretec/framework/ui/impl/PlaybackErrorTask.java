package com.lanretec.framework.ui.impl;

/**
 * Posted when opening fails; reports the error.
 */
class PlaybackErrorTask implements Runnable {
	final PlaybackTask playback;
	PlaybackErrorTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onError();
	}
}
