package com.lanretec.framework.util;

/**
 * Queue entry pairing a handler with its payload.
 */
public class QueuedMessage {
	public QueuedMessage(MessageHandler a, Object b) {
		handler = a; payload = b;
	}
	public MessageHandler handler;
	public Object payload;
}
