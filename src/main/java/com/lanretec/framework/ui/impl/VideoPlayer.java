package com.lanretec.framework.ui.impl;

import android.view.View;

/**
 * Video playback surface; the player switches its stream type on route changes.
 */
interface VideoPlayer {
	View getView();
	void stopPlayback();
	boolean isPlaying();
	void start();
	void pause();
	void setAudioStreamType(int streamType);
	/**
	 * Opens the source, playing its audio on the given stream type.
	 */
	void setDataSource(String url, int audioStreamType);
	void setLooping(boolean looping);
	void setListener(PlayerEventListener listener);
	
	int getBufferPercentage();
	
	int getVideoWidth();
	int getVideoHeight();
	void setScreenOnWhilePlaying(boolean screenOn);
}
