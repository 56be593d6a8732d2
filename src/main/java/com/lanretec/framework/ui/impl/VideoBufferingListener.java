/*
 * Stores the player's buffering percentage on the video view and tells its listener that buffering
 * started at 0 percent and ended at 100; other values are only stored.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaPlayer;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final OSVideoView view; 
	
	VideoBufferingListener(OSVideoView view) {
		this.view = view;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		view.bufferPercent = percent;
		
		if (view.listener != null) {
			if (percent == 0) {
				view.listener.onBufferingStart();
			}
			else if (percent == 100) {
				view.listener.onBufferingEnd();
			}
		}
	}

}
