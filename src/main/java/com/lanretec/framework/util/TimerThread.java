/*
 * Waits on the queue's list until the earliest entry is due, then fires it outside the lock and
 * removes it; an interrupt ends the loop.
 */
package com.lanretec.framework.util;

class TimerThread extends Thread {
	final TimerQueue queue;

    TimerThread(TimerQueue queue,String name) {
        super(name);
		this.queue=queue;
    }

    public void run() {
        try {
	        for(;;) {
	            TimerEntry entry=null;
	            synchronized(queue.entries) {
		            if(queue.entries.size()>0) {
		            	entry=(TimerEntry)queue.entries.elementAt(0);
		            	long d=entry.time-System.currentTimeMillis();
		                if(d>0) {
		                    // Whether the wait ends by timeout or by a notify, the next round
		                    // reads the head again, since the list may have changed.
		                    queue.entries.wait(d);
		                    entry=null;
		                }
		            }
		            else
		                queue.entries.wait();
	            }
	            if(entry!=null) {
	                // Firing outside the lock lets schedule run meanwhile, and removeElement drops
	                // this exact entry wherever it now sits.
	                entry.fire();
	                synchronized(queue.entries) {
	                    queue.entries.removeElement(entry);
	                }
	            }
			}
		}
        catch(InterruptedException ex) {
        }
    }
}
