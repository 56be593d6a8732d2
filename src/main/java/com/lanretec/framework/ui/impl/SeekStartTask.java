/*
 * Posted when a seek begins; reports the start of buffering to the listener.
 */
package com.lanretec.framework.ui.impl;

class SeekStartTask implements Runnable {
	final PlaybackTask playback;
	SeekStartTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onBufferingStart();
	}
}
