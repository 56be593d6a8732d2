/*
 * Posted to the main handler on a decoder buffer underrun; reports the start of buffering to the
 * player's listener.
 */
package com.lanretec.framework.ui.impl;

class BufferUnderrunTask implements Runnable {
	final PlaybackTask playback;
	BufferUnderrunTask(PlaybackTask playback) {	this.playback = playback; }
	public void run() {
		playback.player.listener.onBufferingStart();
	}
}
