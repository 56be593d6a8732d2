/*
 * Pairs a handler with its payload while it waits in a MessageLoop queue.
 */
package com.lanretec.framework.util;

public class QueuedMessage {
	public QueuedMessage(MessageHandler handler, Object payload) {
		this.handler = handler; this.payload = payload;
	}
	public MessageHandler handler;
	public Object payload;
}
