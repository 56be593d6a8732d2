/*
 * Configures the view's surface with the video size and the given format, fixes the holder size,
 * then notifies setupLock so a thread waiting on it resumes.
 */
package com.lanretec.framework.ui.impl;

class SurfaceSetupTask implements Runnable {
	final VideoPlayerView player;
	final int format;
	SurfaceSetupTask(VideoPlayerView parent, int format) {
		this.player = parent;
		this.format = format;
	}
	public void run() {
		synchronized (player.setupLock) {
			VideoPlayerView.setupSurface(player.getHolder().getSurface(),
				player.videoWidth, player.videoHeight, format);
			player.getHolder().setFixedSize(player.videoWidth, player.videoHeight);
			// The notify comes after setFixedSize and inside the monitor, so a waiter resumes only
			// once setup has finished.
			player.setupLock.notify();
		}
	}
}
