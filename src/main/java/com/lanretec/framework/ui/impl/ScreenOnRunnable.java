/*
 * Adds FLAG_KEEP_SCREEN_ON to the activity's window when run, keeping the screen on while that
 * window is visible.
 */
package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.view.WindowManager;

class ScreenOnRunnable implements Runnable {
	final MediaPlaybackController player;
	final Activity activity;

	ScreenOnRunnable(MediaPlaybackController player, Activity activity) {
		this.player = player;
		this.activity = activity;
	}
	
	public void run() {
		activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
