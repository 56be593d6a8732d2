/*
 * Pairs a callback with its due time in milliseconds. fire posts the entry itself to the callback,
 * which checks it against the callback's current entry.
 */
package com.lanretec.framework.util;

class TimerEntry {
	DelayedCallback callback;
	long time;

	public TimerEntry(DelayedCallback callback,long time) {
		this.callback=callback;
		this.time=time;
	}

	public void fire() {
		MessageDispatcher.post(callback,this);
	}
}
