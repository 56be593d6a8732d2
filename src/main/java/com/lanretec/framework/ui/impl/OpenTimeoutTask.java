package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.Logger;

/**
 * Posted 30 seconds after open starts; reports the error.
 */
class OpenTimeoutTask implements Runnable {
	final PlaybackTask playback;
	OpenTimeoutTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		Logger.getInstance().log(1, "VideoPlayer", "Open stream timed out!");
		playback.player.listener.onError();
	}
}
