package com.lanretec.framework.util;

/**
 * A MessageHandler that is told when its connection comes up; execute2 drops its pending posts.
 */
public abstract class AsyncHandler extends MessageHandler {
	public abstract void onConnected();

	@Override
	public void execute2() {
		MessageDispatcher.cancel(this);
	}
}
