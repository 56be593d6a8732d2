/*
 * Posted after the decoder opens; reports the player's video width and height to the listener.
 */
package com.lanretec.framework.ui.impl;

class VideoSizeTask implements Runnable {
	final PlaybackTask playback;
	VideoSizeTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onVideoSizeChanged(playback.player.videoWidth, playback.player.videoHeight);
	}
}
