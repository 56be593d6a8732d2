/*
 * Keeps pending timer entries sorted by due time. Its TimerThread, started by the constructor,
 * shares the list's lock and monitor. Every schedule and unschedule calls notify so the thread
 * works out its wait again.
 */
package com.lanretec.framework.util;

import java.util.Vector;

class TimerQueue {
    protected Vector entries=new Vector();    // TimerEntry
    protected Thread thread=new TimerThread(this,"TimerThread");
    private long lastDue=0;
    
    public TimerQueue() {
        thread.start();
    }

    public Object schedule(DelayedCallback callback,long period) {
        synchronized(entries) {
            unschedule(callback);
            lastDue=System.currentTimeMillis()+period;
            TimerEntry entry=new TimerEntry(callback,lastDue);
            int i;
            // Inserts before the first entry due at or after this one, so among equal times the
            // newest comes first; for example, due times 100 and 200 plus a new 200 give 100, new
            // 200, 200.
            for(i=0;i<entries.size();i++)
            	if(((TimerEntry)entries.elementAt(i)).time>=entry.time)
            		break;
            entries.insertElementAt(entry,i);
            entries.notify();
            return entry;
        }
    }
    
    public void unschedule(DelayedCallback callback) {
        synchronized(entries) {
            // Removes at most one entry, which is enough because schedule keeps only one entry per
            // callback.
            for(int i=0;i<entries.size();i++) {
                TimerEntry entry=(TimerEntry)entries.elementAt(i);
                if(entry.callback==callback) {
                    entries.removeElementAt(i);
                    entries.notify();
                    break;
                }
            }
        }
    }
}
