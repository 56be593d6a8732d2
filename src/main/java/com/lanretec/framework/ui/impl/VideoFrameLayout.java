/*
 * Frame layout for the player's video that reschedules the player's layout timer after every
 * layout pass, with a delay of 0 in fallback video mode and 1000 otherwise.
 */
package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.widget.FrameLayout;

class VideoFrameLayout extends FrameLayout {
	final MediaPlaybackController player;
	VideoFrameLayout(MediaPlaybackController player, Context context) {
		super(context);
		this.player = player;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		player.layoutTimer.schedule(player.fallbackVideo ? 0L : 1000L);
	}
}
