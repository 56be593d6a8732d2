package com.lanretec.framework.util;

/**
 * MessageDispatcher under the name IpcClient uses; a post without a payload delivers null.
 */
public class Dispatcher extends MessageDispatcher {
	public static void post(MessageHandler handler) {
		// A handler posted this way must accept a null payload.
		post(handler, null);
	}
}
