/*
 * Posted once buffering after a seek completes; reports the end of buffering to the listener.
 */
package com.lanretec.framework.ui.impl;

class SeekDoneTask implements Runnable {
	final PlaybackTask playback;
	SeekDoneTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onBufferingEnd();
	}
}
