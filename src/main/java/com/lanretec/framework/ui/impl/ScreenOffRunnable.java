/*
 * Clears FLAG_KEEP_SCREEN_ON on the activity's window when run, so the screen can time out
 * normally again.
 */
package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.view.WindowManager;

class ScreenOffRunnable implements Runnable {
	final MediaPlaybackController player;
	final Activity activity;
	ScreenOffRunnable(MediaPlaybackController player, Activity activity) {
		this.player = player;
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
