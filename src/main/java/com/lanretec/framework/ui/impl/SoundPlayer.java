package com.lanretec.framework.ui.impl;

/**
 * Plays the app's short sounds on the UI process's media player.
 */
public class SoundPlayer {
	private static SoundPlayer instance;

	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	/**
	 * @param fileName a raw resource file such as "inapp.mp3"
	 * @return false when the player is busy
	 */
	public boolean play(String fileName) {
		// All sounds share the single media player; play returns false while it is busy.
		return MediaPlayerHolder.getInstance().playFile(fileName);
	}
}
