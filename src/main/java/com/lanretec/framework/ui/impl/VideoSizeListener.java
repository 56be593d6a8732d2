package com.lanretec.framework.ui.impl;

import android.view.View;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.util.ValueListener;

/**
 * Timer callback that reattaches the current video or recorder view after a size change, preferring
 * the video view.
 */
class VideoSizeListener implements ValueListener {
	final MediaPlaybackController player;
	VideoSizeListener(MediaPlaybackController player) {
		this.player = player;
	}
	@Override
	public void onValue(Object value) {
		Logger.getInstance().log(3, "FW_MEDIA", "onVideoSizeUpdated timer: " + player.marginX + ", " + player.marginY + " " + player.mediaWidth + ", " + player.mediaHeight);
		if (player.videoView != null) {
			View view = player.videoView.getView();
			if (view != null) {
				// A video view without a View yet is skipped and no recorder fallback is tried.
				player.attachView(view);
			}
		} else
		if (player.recorderView != null) {
			player.attachView(player.recorderView.getView());
		}
	}
}
