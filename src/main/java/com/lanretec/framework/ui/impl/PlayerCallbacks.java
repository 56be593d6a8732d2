/*
 * Adapts VideoPlayer events to the controller, mapping completion, errors and buffering to
 * notifyMediaEvent codes with this listener's tag and starting playback on preparation.
 */
package com.lanretec.framework.ui.impl;

class PlayerCallbacks implements PlayerEventListener {
	final MediaPlaybackController owner;
	private Object tag;
	public PlayerCallbacks(MediaPlaybackController owner, Object tag) {
		this.owner = owner;
		this.tag = tag;
	}

	@Override
	public void onCompletion() {
		// Unlike MediaPlayerListener, completion here is never filtered by looping.
		owner.playbackActive = false;
		
		owner.releaseAudioResources();

		owner.notifyMediaEvent(2, tag);

		owner.notifyStateChanged();
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		// A size change only schedules a visibility check.
		owner.scheduleVisibilityCheck();
	}

	@Override
	public void onError() {
		owner.notifyMediaEvent(4, tag);
	}

	@Override
	public void onPrepared() {
		owner.prepared = true;
		
		// Starts only when autoPlay is set and buffering reports 100 percent; otherwise only
		// prepared is set and event 0 is not sent from here.
		if (owner.autoPlay && owner.getBufferPercentage() == 100) {
			owner.playbackActive = true;
			
			owner.setPlaying(owner.speakerOn);
			
			owner.requestAudioFocus();
			
			if (owner.isRepeat()) {
				owner.videoView.setLooping(true);
			} else {
				owner.videoView.setLooping(false);
			}
			owner.videoView.start();
			
			owner.notifyMediaEvent(0, tag);
		}
	}

	@Override
	public void onBufferingStart() {
		owner.notifyMediaEvent(8, tag);
	}

	@Override
	public void onBufferingEnd() {
		owner.notifyMediaEvent(9, tag);
	}

}
