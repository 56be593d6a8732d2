/*
 * Applies a speaker on/off request. Turning the speaker off always takes effect, but turning it on
 * only when no Bluetooth device or wired headset is present. Routing is reapplied only during
 * active playback.
 */
package com.lanretec.framework.ui.impl;

class RoutingRunnable implements Runnable {
	final MediaPlaybackController player;
	final boolean enabled;

	RoutingRunnable(MediaPlaybackController player, boolean enabled) {
		this.player = player;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (player.audioRouter.isBuiltInRoute() || !enabled) {
			player.speakerOn = enabled;
			if (player.playbackActive) {
				player.audioRouter.applySpeakerRouting(player.speakerOn);
			}
		}
	}
}
