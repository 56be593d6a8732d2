/*
 * Runs on the main handler and reports playback completion to the player's listener.
 */
package com.lanretec.framework.ui.impl;

/**
 * Posted at end of media.
 */
class EndOfMediaTask implements Runnable {
	final PlaybackTask playback;
	EndOfMediaTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onCompletion();
	}
}
