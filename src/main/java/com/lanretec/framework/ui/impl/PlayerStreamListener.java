package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.Logger;

/**
 * Reacts to audio route changes by reporting event 13 and, while playing, rebuilding the player
 * when the route's stream type no longer matches.
 */
class PlayerStreamListener implements RouteChangeListener {
	final MediaPlaybackController player;
	PlayerStreamListener(MediaPlaybackController player) {
		this.player = player;
	}
	
	@Override
	public void onRouteChanged() {
		player.notifyMediaEvent(13, player.userTag);
		
		if ((player.audioRouter != null) && player.playbackActive) {
			int streamType = player.audioRouter.getAudioStreamType();
			
			// Re-create player if stream type changed
			if (player.prepared && streamType != player.streamType) {
				Logger.getInstance().log(3, "FW_MEDIA", "Stream type changed - re-creating player ( BT ");
				if (player.mediaPlayer != null) {
					// The current position is kept in resumePosition so onPrepared can seek back
					// to it and then reset it to -1.
					player.resumePosition = player.mediaPlayer.getCurrentPosition();
					boolean wasPlaying = player.mediaPlayer.isPlaying();
					player.mediaPlayer.stop();
					player.mediaPlayer.release();
					player.prepareAndPlay(wasPlaying);
				} else
				if (player.videoView != null) {
					// A video view is not rebuilt; only its stream type is switched.
					player.videoView.setAudioStreamType(streamType);
				}
			}
		}
	}
}
