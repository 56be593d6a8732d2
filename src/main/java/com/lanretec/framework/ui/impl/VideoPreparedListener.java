/*
 * Once the player is prepared, marks the view ready and reports the video size if it is already
 * known. It then applies the view's looping and screen-on settings, performs any pending seek, and
 * starts playback if a start was requested before preparation.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaPlayer;

import com.lanretec.framework.os.impl.Logger;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final OSVideoView view; 
	
	VideoPreparedListener(OSVideoView view) {
		this.view = view;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		view.prepared = true;
		
		if (view.listener != null) {
			view.listener.onPrepared();
		}
		
		// Size 0 means the size is not known yet; VideoSizeChangedListener reports it later.
		view.videoWidth = mp.getVideoWidth();
		view.videoHeight = mp.getVideoHeight();
		
		Logger.getInstance().log(3, "FW_MEDIA", "onPrepared: Video size " + view.videoWidth + ", " + view.videoHeight);
		
		// The view is laid out again and the size reported only when both width and height are
		// nonzero.
		if (view.videoWidth != 0 && view.videoHeight != 0) {
			
			view.forceLayout();
			view.invalidate();
			
			if (view.listener != null) {
				view.listener.onVideoSizeChanged(view.videoWidth, view.videoHeight);
			}
		}

		if (view.isLooping()) {
			view.mediaPlayer.setLooping(true);
		}
		else {
			view.mediaPlayer.setLooping(false);
		}

		if (view.isScreenOnWhilePlaying()) {
			view.mediaPlayer.setScreenOnWhilePlaying(true);
		}
		else {
			view.mediaPlayer.setScreenOnWhilePlaying(false);
		}

		// Only a positive position seeks, and it is reset to -1 afterwards so the seek is applied
		// once.
		if (view.seekPosition > 0) {
			view.mediaPlayer.seekTo(view.seekPosition);
			view.seekPosition = -1;
		}
		
		// A start requested before preparation is carried out here and the pending flag is
		// cleared.
		if (view.startPending) {
			view.mediaPlayer.start();
			view.startPending = false;
			view.stopped = false;
		}
		
	}

}
