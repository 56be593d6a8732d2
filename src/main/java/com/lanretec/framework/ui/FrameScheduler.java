package com.lanretec.framework.ui;

import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.ValueListener;

/**
 * Runs the next frame of a tween after a delay.
 */
class FrameScheduler extends DelayedCallback {
	FrameScheduler(ValueListener frame) {
		super(frame);
	}

	void scheduleFrame(int delay) {
		schedule(delay);
	}
}
