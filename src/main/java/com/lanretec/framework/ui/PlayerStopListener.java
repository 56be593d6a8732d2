/*
 * Default listener: on end of media it stops the player and clears the pending task if this
 * listener owns it.
 */
package com.lanretec.framework.ui;

class PlayerStopListener implements MediaEventListener {
	final MediaPlayerBase player;

	PlayerStopListener(MediaPlayerBase player) {
		this.player = player;
	}

	@Override
	public void onMediaEvent(int event) {
		switch (event) {
		// PM_END_OF_MEDIA
		case 2:
			player.stopPlayer();
			player.releaseListener(this);
			break;
		}

	}
}
