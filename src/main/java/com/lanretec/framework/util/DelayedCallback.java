/*
 * Calls a listener once after a delay. schedule gives this object to a shared TimerQueue, whose
 * thread later posts the resulting entry through MessageDispatcher. handle calls the listener with
 * the payload only while that entry is still the current one. Rescheduling replaces entry and
 * unscheduling clears it, so an entry already posted for an older schedule is ignored.
 */
package com.lanretec.framework.util;

public class DelayedCallback extends MessageHandler {
	/**
	 * One queue and one timer thread, shared by every instance and created when the class is
	 * initialized.
	 */
	static TimerQueue queue=new TimerQueue();
	
	Object payload;
	Object entry;
	ValueListener listener;
	
    public DelayedCallback(ValueListener listener) {
        this.listener=listener;
    }

    public static void schedule(long period,Object payload,ValueListener listener) {
        DelayedCallback dcb=new DelayedCallback(listener);
        dcb.schedule(period,payload);
    }

    @Override
    public void destroy() {
        unschedule();
        MessageDispatcher.cancel(this);
    }

    public void schedule(long period) {
        schedule(period,null);
    }
    
    public void schedule(long period,Object payload) {
        this.payload=payload;
        // queue.schedule first drops any pending entry for this callback, so scheduling again
        // replaces the earlier schedule instead of adding a second one.
        entry=queue.schedule(this,period);
    }
    
    @Override
    public void handle(Object content) {
        // Entries that are stale or cancelled no longer match entry and are ignored.
        if(entry==content) {
            entry=null;
            listener.onValue(payload);
        }
    }
    
    public void unschedule() {
        queue.unschedule(this);
        entry=null;
    }

    public boolean isScheduled() {
        return entry!=null;
    }

    // The other names callers use for the same operations.
    public void start(long period) {
        schedule(period);
    }

    public void scheduleWith(long period,Object payload) {
        schedule(period,payload);
    }

    public void cancel() {
        unschedule();
    }

    public void stop() {
        unschedule();
    }

    public boolean isPending() {
        return isScheduled();
    }

    public boolean isActive() {
        return isScheduled();
    }

    public void shutdown() {
        destroy();
    }
}
