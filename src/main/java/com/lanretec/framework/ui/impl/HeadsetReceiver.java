/*
 * Receives the headset plug broadcasts registered by AudioRouter and hands each intent to a
 * HeadsetEventRunnable through AppConfig.post, doing no routing in onReceive itself.
 */
package com.lanretec.framework.ui.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretec.framework.os.impl.AppConfig;

public class HeadsetReceiver extends BroadcastReceiver {
	final AudioRouter router;
	
	public HeadsetReceiver(AudioRouter router) {
		this.router = router;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppConfig.post(new HeadsetEventRunnable(this, intent));
	}
}
