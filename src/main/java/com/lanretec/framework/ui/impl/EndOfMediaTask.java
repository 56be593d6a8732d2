package com.lanretec.framework.ui.impl;

/**
 * Posted at end of media; calls listener start.
 */
class EndOfMediaTask implements Runnable {
	final PlaybackTask playback;
	EndOfMediaTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.start();
	}
}
