/*
 * Adapts MediaPlayer callbacks to the controller. Buffering at 0 and 100 percent, completion,
 * errors and preparation each become notifyMediaEvent codes carrying this listener's tag.
 * Preparation also sets looping, restores a saved position and starts playback when autoPlay is
 * set.
 */
package com.lanretec.framework.ui.impl;

import android.media.MediaPlayer;

class MediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	final MediaPlaybackController owner;
	private Object tag;
	public MediaPlayerListener(MediaPlaybackController owner, Object tag) {
		this.owner = owner;
		this.tag = tag;
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Percentages from 1 to 99 send no event.
		if (percent == 0) {
			owner.notifyMediaEvent(8, tag);
		} else
		if (percent == 100) {
			owner.notifyMediaEvent(9, tag);
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion while looping is ignored, so playback stays active.
		if (!mp.isLooping()) {
			owner.playbackActive = false;
			
			owner.releaseAudioResources();

			owner.notifyMediaEvent(2, tag);

			owner.notifyStateChanged();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		owner.notifyMediaEvent(4, tag);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		owner.prepared = true;
		if (owner.isRepeat()) {
			owner.mediaPlayer.setLooping(true);
		} else {
			owner.mediaPlayer.setLooping(false);
		}
		// PlayerStreamListener sets resumePosition before re-creating the player; -1 means no
		// seek.
		if (owner.resumePosition != -1) {
			owner.mediaPlayer.seekTo(owner.resumePosition);
			owner.resumePosition = -1;
		}
		
		if (owner.autoPlay) {
			// Set before setPlaying, so routing code that checks playbackActive treats playback as
			// running.
			owner.playbackActive = true;
			
			owner.setPlaying(owner.speakerOn);
			
			owner.requestAudioFocus();
			
			owner.mediaPlayer.start();
		}
		owner.notifyMediaEvent(0, tag);
	}
}
