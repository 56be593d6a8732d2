/*
 * Posted to the main handler once buffering after an underrun completes; reports the end of
 * buffering to the player's listener.
 */
package com.lanretec.framework.ui.impl;

class BufferResumeTask implements Runnable {
	final PlaybackTask playback;
	BufferResumeTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onBufferingEnd();
	}
}
