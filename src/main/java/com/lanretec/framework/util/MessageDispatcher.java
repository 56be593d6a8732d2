package com.lanretec.framework.util;

import com.lanretec.framework.os.impl.AppConfig;

import java.util.Hashtable;

/**
 * Keeps named MessageLoop threads and routes handler messages either to them or to
 * AppConfig.execute.
 */
public class MessageDispatcher {
	private static Hashtable loops = new Hashtable();
	private static MessageLoop findLoop(String name) {
		return (MessageLoop)loops.get(name);
	}
	
	public synchronized static String createLoop() {
		return createLoop(null);
	}

	public synchronized static String createLoop(MessageListener listener) {
		// The name combines the count of loops and the current time, so each name is distinct
		// unless two loops are created in the same millisecond with the same count.
		String name = "MessageLoop" + String.valueOf(loops.size()) + "_" + String.valueOf(System.currentTimeMillis());
		MessageLoop loop = new MessageLoop(name, listener);
		// Runs one priority step below the creator's thread, but not below the minimum.
		loop.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() - 1));
		// Reads the name back from the thread so the table key matches what findLoop is given.
		name = loop.getName();
		loop.start();
		loops.put(name, loop);
		return name;
	}

	public synchronized static void cancel(MessageHandler handler) {
		MessageLoop loop = findLoopFor(handler);

		if (loop != null)
			loop.removeMessages(handler);

		// Signal cancellation as a flag to be checked by running tasks right before execution
		// so that outstanding tasks can be properly cancelled
		handler.cancelled = true;
	}

	public synchronized static void post(MessageHandler handler, Object payload) {
		// Posting clears any earlier cancel, so a handler can be reused after cancel.
		handler.cancelled = false;
		MessageLoop loop = findLoopFor(handler);
		if (loop != null)
			loop.enqueue(handler, payload);
		else
			AppConfig.execute(new DeliveryTask(handler, payload));
	}

	private static MessageLoop findLoopFor(MessageHandler handler) {
		return findLoop(handler.getThreadName());
	}
}
