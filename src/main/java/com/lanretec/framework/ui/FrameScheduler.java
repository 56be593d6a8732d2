package com.lanretec.framework.ui;

import com.lanretec.framework.util.DelayedTask;
import com.lanretec.framework.util.ValueListener;

/**
 * Runs the next frame of a tween after a delay.
 */
class FrameScheduler extends DelayedTask {
	FrameScheduler(ValueListener frame) {
		super(frame);
	}

	void scheduleFrame(int delay) {
		schedule(delay);
	}
}
