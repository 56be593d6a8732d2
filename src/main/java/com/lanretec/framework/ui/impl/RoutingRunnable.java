package com.lanretec.framework.ui.impl;

/**
 * Applies the speaker setting, but turning it on only takes effect on the built-in route; turning
 * it off always applies.
 */
class RoutingRunnable implements Runnable {
	final MediaPlaybackController player;
	final boolean enabled;

	RoutingRunnable(MediaPlaybackController player, boolean enabled) {
		this.player = player;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (player.streamSelector.isBuiltInRoute() || !enabled) {
			player.muted = enabled;
			if (player.playing2) {
				// Routing is only touched while playing; otherwise the flag is just stored for
				// later.
				player.streamSelector.applySpeakerRouting(player.muted);
			}
		}
	}
}
