/*
 * Runnable that sets the process's resumeState to 1 when it runs.
 */
package com.lanretec.framework.ui.impl;

class ResumeTask implements Runnable {

	final OSUIProcess process;
	
	ResumeTask(OSUIProcess process) {
		this.process = process;
	}
	
	@Override
	public void run() {
		process.resumeState = 1;
	}
}
