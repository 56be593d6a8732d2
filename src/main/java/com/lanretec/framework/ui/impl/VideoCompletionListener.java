/*
 * When a video that is not looping finishes and a listener is set, stops the player, marks the
 * view stopped and notifies the listener.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final OSVideoView view; 
	
	VideoCompletionListener(OSVideoView view) {
		this.view = view;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!mp.isLooping() && view.listener != null) {
			view.mediaPlayer.stop();
			view.stopped = true;
			view.listener.onCompletion();
		}
	}

}
