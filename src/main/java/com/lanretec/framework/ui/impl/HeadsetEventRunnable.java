/*
 * Applies a headset plug broadcast on the thread it was posted to. It updates
 * AudioRouter.headsetPlugged and reapplies routing, but only when the current activity exists with
 * state 1 and the intent's state differs from the stored flag.
 */
package com.lanretec.framework.ui.impl;

import android.content.Intent;

class HeadsetEventRunnable implements Runnable {
	final HeadsetReceiver receiver;
	final Intent intent;

	HeadsetEventRunnable(HeadsetReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void run() {
		OSUIProcess process = OSUIApplication.getCurrentActivity();
		if (process != null && process.getState() == 1) {
			if (intent.hasExtra("state")) {
				// state: 0 - unplugged, 1 - plugged
				if ((intent.getIntExtra("state", 0) == 0) && receiver.router.headsetPlugged) {
					receiver.router.headsetPlugged = false;
					receiver.router.audioMode = -1;
					receiver.router.applySpeakerRouting(receiver.router.player.speakerOn);
				} else if ((intent.getIntExtra("state", 0) == 1) && !receiver.router.headsetPlugged) {
					receiver.router.headsetPlugged = true;
					receiver.router.audioMode = -1;
					receiver.router.applySpeakerRouting(receiver.router.player.speakerOn);
				}
			}
		}
	}
}
