/*
 * Applies size changes reported by the player to the video view: when the width or height differs
 * from the stored size, it stores the new size, fixes the surface holder to it and notifies the
 * listener.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaPlayer;

import com.lanretec.framework.os.impl.Logger;

class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
	final OSVideoView view;
	
	VideoSizeChangedListener(OSVideoView view) {
		this.view = view;
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer m, int w, int h) {
		Logger.getInstance().log(3, "FW_MEDIA", "onVideoSizeChanged: Video size " + w + ", " + h);

		// A size equal to the stored one is ignored, so a size already reported in onPrepared is
		// not reported twice.
		if (view.videoWidth != w || view.videoHeight != h) {
			view.videoWidth = w;
			view.videoHeight = h;
			
			view.getHolder().setFixedSize(w, h);
			
			if (view.listener != null) {
				view.listener.onVideoSizeChanged(view.videoWidth, view.videoHeight);
			}
			
		}	
	}
}
