/*
 * Logs player errors and passes them to the view's listener; returning true tells MediaPlayer the
 * error was handled, so it does not go on to call the completion callback.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaPlayer;

import com.lanretec.framework.os.impl.Logger;

class VideoErrorListener implements MediaPlayer.OnErrorListener {

	final OSVideoView view;
	
	VideoErrorListener(OSVideoView view) {
		this.view = view;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.getInstance().log(1, "FW_MEDIA", "Error: "+what+","+extra);

		if (view.listener != null) {
			view.listener.onError();
		}
		return true;
	}

}
