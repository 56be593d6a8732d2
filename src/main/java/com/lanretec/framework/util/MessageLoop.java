/*
 * Runs a worker thread that delivers queued messages one at a time in arrival order. enqueue
 * appends a message and wakes the thread; run takes the head under the queue lock, hands it to its
 * handler without the lock, and waits when the queue is empty. removeMessages drops the pending
 * messages of one handler. A throwable from a handler is logged and reported to the listener, and
 * the loop continues.
 */
package com.lanretec.framework.util;

import com.lanretec.framework.os.impl.Logger;

import java.util.Vector;

class MessageLoop extends NamedThread {
	private MessageListener listener;
	private Vector queue;
	private boolean stopped;

	public MessageLoop(String name, MessageListener aListener) {
		super(name);
		listener = aListener;
		queue = new Vector();
		stopped = false;
	}

	// Remove all messages in queue issued by the specified 'source'
	public void removeMessages(MessageHandler source) {
		synchronized (queue) {
			// Decrementing i after a removal re-examines the slot the next message slid into, so
			// adjacent messages from the same handler are all removed.
			for (int i = 0; i < queue.size(); i++)
				if (((QueuedMessage)queue.elementAt(i)).handler == source)
					queue.removeElementAt(i--);
		}
	}

	public void enqueue(MessageHandler aHandler, Object aPayload) {
		synchronized (queue) {
			queue.addElement(new QueuedMessage(aHandler, aPayload));
			queue.notify();
		}
	}

	public void run() {
		while (!stopped) {
			QueuedMessage msg = null;
			try {
				synchronized (queue) {
					if (queue.size() > 0) {
						msg = (QueuedMessage)queue.firstElement();
						queue.removeElementAt(0);
					}
				}

				// A handler cancelled after its message was taken off the queue is skipped, as
				// DeliveryTask does.
				if (msg != null && !msg.handler.cancelled) {
					Logger.getInstance().log(3, "FW", "posting message {0} {1}", new Object[] { msg.payload,  msg.handler});
					// Runs outside the queue lock, so other threads can enqueue or remove messages
					// while a handler is busy.
					msg.handler.handle(msg.payload);
				}

				synchronized (queue) {
					// Size is rechecked under the lock, so a message enqueued during handling is
					// taken on the next pass instead of waiting for a notify that already
					// happened.
					if (!stopped && queue.size() == 0)
						queue.wait();
				}
			} catch (Throwable e) {
				Logger.getInstance().log(1, "FW", "event dispatcher throwable");
				Logger.getInstance().log(1, "FW", e.toString());
				Logger.getInstance().log(1, "FW", e);
				// A failure in the listener is logged as well, which keeps the loop running.
				try {
					if (listener != null && msg != null)
						listener.onError(msg.handler, msg.payload);
				} catch (Throwable errorEx) {
					Logger.getInstance().log(1, "FW", "onError throwable");
					Logger.getInstance().log(1, "FW", errorEx.toString());
					Logger.getInstance().log(1, "FW", errorEx);
				}
			}
		}
	}
}
