/*
 * Reports the player as prepared when buffering completes before any playback start has been
 * announced.
 */
package com.lanretec.framework.ui.impl;

class BufferingDoneTask implements Runnable {
	final PlaybackTask playback;
	BufferingDoneTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onPrepared();
	}
}
