/*
 * Base class for message receivers: the thread name, set by default to the constructing thread's
 * name, selects the MessageLoop that MessageDispatcher posts to, and cancelled suppresses pending
 * delivery.
 */
package com.lanretec.framework.util;

public abstract class MessageHandler {
	private String threadName = Thread.currentThread().getName();

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	
	public String getThreadName() {
		return threadName;
	}
	
	boolean cancelled = false;
	public abstract void destroy();
	public abstract void handle(Object payload);
}
