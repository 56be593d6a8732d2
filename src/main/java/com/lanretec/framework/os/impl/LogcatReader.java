/*
 * Copies logcat output to the recorded log file: each line read from the owner's logcatProcess is
 * written with a CRLF and flushed at once. The loop stops when the stream ends or the owner clears
 * logcatProcess; any exception silently ends the thread.
 */
package com.lanretec.framework.os.impl;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

class LogcatReader implements Runnable{

    final AndroidLogger owner;

    LogcatReader(AndroidLogger l){
	this.owner = l;
    }

    @Override
    public void run() {
	try{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(owner.logcatProcess.getInputStream()), 8192);
	    FileOutputStream os = new FileOutputStream("/sdcard/CoolLog/RecordedLog.txt");
	    while(owner.logcatProcess != null) {
		String line = reader.readLine();
		if(line == null) {
			break;
		}
		os.write(line.getBytes());
		os.write("\r\n".getBytes());
		os.flush();
	    }
	    os.close();
	    reader.close();
	}
	catch(Exception e) {
	    
	}
    }
}
