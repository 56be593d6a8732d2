package com.lanretec.framework.ui.impl;

/**
 * Runs on the UI thread; the notify wakes a thread waiting on setupLock for the surface.
 */
class SurfaceSetupTask implements Runnable {
	final VideoPlayerView player;
	final int flags;
	SurfaceSetupTask(VideoPlayerView parent, int flags) {
		this.player = parent;
		this.flags = flags;
	}
	public void run() {
		synchronized (player.setupLock) {
			VideoPlayerView.setupSurface(player.getHolder().getSurface(),
				player.videoWidth, player.videoHeight, flags);
			player.getHolder().setFixedSize(player.videoWidth, player.videoHeight);
			player.setupLock.notify();
		}
	}
}
