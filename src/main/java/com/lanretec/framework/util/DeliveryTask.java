/*
 * Delivers one payload to its handler outside any message loop, as MessageDispatcher.post
 * schedules through AppConfig.execute, unless the handler was cancelled first.
 */
package com.lanretec.framework.util;

final class DeliveryTask implements Runnable {
	final MessageHandler handler;
	final Object payload;

	DeliveryTask(MessageHandler aHandler, Object aPayload) {
		handler = aHandler;
		payload = aPayload;
	}

	public void run() {
		if (!handler.cancelled)
			handler.handle(payload);
	}
}
