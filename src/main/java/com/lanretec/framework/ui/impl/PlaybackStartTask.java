/*
 * Posted before the first frame plays, unless BufferingDoneTask already did so; reports the player
 * as prepared.
 */
package com.lanretec.framework.ui.impl;

class PlaybackStartTask implements Runnable {
	final PlaybackTask playback;
	PlaybackStartTask(PlaybackTask playback) { this.playback = playback; }
	public void run() {
		playback.player.listener.onPrepared();
	}
}
