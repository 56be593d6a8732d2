package com.lanretec.framework.util;

/**
 * A MessageHandler that is told when its connection comes up; destroy drops its pending posts.
 */
public abstract class AsyncHandler extends MessageHandler {
	public abstract void onConnected();

	@Override
	public void destroy() {
		// There is no call to super.destroy, so this replaces MessageHandler's destroy entirely.
		MessageDispatcher.cancel(this);
	}
}
