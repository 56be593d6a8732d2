package com.lanretec.framework.ui.impl;

import com.lanretec.framework.ui.MediaPlayerBase;

/**
 * Holds the single media player of the UI process.
 */
class MediaPlayerHolder {
	private static MediaPlaybackController instance;

	/**
	 * Synchronized so that concurrent first calls still create only one controller.
	 */
	static synchronized MediaPlayerBase getInstance() {
		if (instance == null) {
			instance = new MediaPlaybackController();
		}
		return instance;
	}
}
