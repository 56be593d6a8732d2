/*
 * Starts a thread and also records it in a shared list. Each start first prunes the threads in the
 * list that are no longer alive, then adds itself and starts, all under the list's lock.
 */
package com.lanretec.framework.util;

import java.util.Vector;

public class NamedThread extends Thread {
	public static Vector threads=new Vector();

	public String name;


	public NamedThread(String name) {
		super(name);
		this.name=name;
	}

	public NamedThread(String name,Runnable target) {
		super(target,name);
		this.name=name;
	}

	public void start() {
		synchronized(threads) {
			for(int i=0;i<threads.size();i++) {
				if(!((NamedThread)threads.elementAt(i)).isAlive()) {
					// i-- keeps the index on the element that moves into the removed slot.
					threads.removeElementAt(i--);
				}
			}
			threads.addElement(this);
			super.start();
		}
	}
}
