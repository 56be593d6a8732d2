/*
 * Android logger: a message is written only when its level is at or below the configured level,
 * going to android.util.Log under a tag built from TAG, module and thread id. configure sets that
 * level from the app context, shared preferences read from another package and the debuggable
 * flag, and can start a logcat process that a LogcatReader thread copies to a file. writeData and
 * logThrowable format input, then go through writeMessage.
 */
package com.lanretec.framework.os.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.lanretec.app.SellApp;

import java.io.File;

@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
class AndroidLogger extends com.lanretec.framework.os.Logger {
    Process logcatProcess;
    /**
    * Tag string
    */
    public static final String TAG = SellApp.appName;

	// Zero prints binary buffers whole; a positive value caps the bytes shown once a control
	// character appears.
	private int maxBinaryPrintSize = 0;
	
    AndroidLogger() {
		configure();
		String maxBinPrintSize = AppConfig.getProperty("MAX_BINARY_BUFFER_PRINT_SIZE");
		if(maxBinPrintSize != null) {
			try {
				maxBinaryPrintSize = Integer.parseInt(maxBinPrintSize);
			}
			catch(Exception e) {
				
			}
		}
	}
    
    @Override
    public void writeLog(int level, String module, Exception e) {
    	logThrowable(level, module, e);
    }
    
    @Override
    public void writeMessage(int level, String module, String message) {
    	// With the level set to 2, levels 0, 1 and 2 are written and 3 is dropped; 1 goes to
    	// Log.e, 2 to Log.i, 0 and 3 to Log.v. Module "FW_OS" on thread 12 gives the tag TAG +
    	// "_FW_OS [12]".
    	if(this.level >= level && message != null) {
	        switch (level) {
	        case 1:
	            Log.e(TAG + ((module == null || module.length() <= 0) ? "" : "_" + module) + " [" + Thread.currentThread().getId() + "]", message);
	            break;
	        case 2:
	            Log.i(TAG + ((module == null || module.length() <= 0) ? "" : "_" + module) + " [" + Thread.currentThread().getId() + "]", message);
	            break;
	        case 0:
	        case 3:
	            Log.v(TAG + ((module == null || module.length() <= 0) ? "" : "_" + module) + " [" + Thread.currentThread().getId() + "]", message);
	                break;
	        }
    	}
    }

    @Override
    public void writeData(int level, String module, String message, byte[] buf, int offset, int length) {
		if(this.level >= level) {
			// A single control byte marks the whole buffer as binary.
			if(maxBinaryPrintSize == 0) {
				//just print as is
				writeMessage(level, module, message + new String(buf, offset, length));
			}
			else {
				//limit the printing
				boolean isBinary = false;
				for(int i = 0; i < length; i ++) {
					if(Character.isISOControl(buf[offset + i])) {
						isBinary = true;
						break;
					}
				}
				if(isBinary) {
					// With a cap of 16 and 100 binary bytes, this prints message + "(100 bytes) "
					// + the first 16 bytes + "...".
					writeMessage(level, module, message + "(" + length + " bytes) " + new String(buf, offset, Math.min(length, maxBinaryPrintSize)) + "...");					
				}
				else {
					writeMessage(level, module, message + new String(buf, offset, length));					
				}
			}
		}
    }

    @Override
    public void logThrowable(int level, String module, Throwable e) {
		// A null throwable still logs "Exception: "; otherwise class name, message and one
		// indented line per stack frame.
		if(this.level >= level) {
	    	StringBuilder sb = new StringBuilder();
	    	sb.append("Exception: ");
	    	if(e != null) {
	    		sb.append(e.getClass().getSimpleName());
	    		if (e.getMessage() != null) {
	    			sb.append(" - " + e.getMessage());    
	    		}
		    	StackTraceElement[] els = e.getStackTrace();
		    	if(els != null) {
			    	for(int i = 0; i < els.length; i++) {
			    		sb.append("\n");
			    		sb.append("  " + els[i].getFileName() + "(" + els[i].getLineNumber() + ") : in " + els[i].getClassName() + "." + els[i].getMethodName() + "()");
			    	}
		    	}
	    	}
	    	writeMessage(level, module, sb.toString());
		}
    }
    
    @Override
    public void logTagged(String module, String message) {
        // Written only at level 3 or above, always through Log.v.
        if(level >= 3 && message != null) {
            Log.v(TAG + ((module == null || module.length() <= 0) ? "" : "_" + module) + " [" + Thread.currentThread().getId() + "]", message);
        }
    }
    
    void configure() {
		Context context = AppContextHolder.getContext();
    	if(context != null) {
    		// Starts at 2 whenever a context exists; a stored preference may replace it, and a
    		// debuggable app is forced to 3 at the end, overriding the preference.
    		level = 2;
			ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
			int appFlags = appInfo.flags;
			// Any exception here, such as the other package being absent, is swallowed, keeping
			// whatever level was read so far.
			try {
				Context logContext = context.createPackageContext("com.silent.log", 0);
				SharedPreferences prefs = logContext.getSharedPreferences("LOGGER_PREFS", Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
				level = prefs.getInt("KEY_LOGGER_PREFS_DEBUG_LEVEL", level);
				if(Build.VERSION.SDK_INT >= 16) {
					synchronized(this) {
						// Recording starts only when the preference is on and no process exists;
						// otherwise a running process is destroyed, and with the preference on the
						// recorded file is deleted too. Clearing logcatProcess ends the
						// LogcatReader loop.
						if(prefs.getBoolean("KEY_LOGGER_PREFS_IS_RECORDING", false) && logcatProcess == null) {
							logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
							Thread thr = new Thread(new LogcatReader(this));
							thr.start();
							
						}
						else {
							if(logcatProcess != null)
								logcatProcess.destroy();
							logcatProcess = null;
							if(prefs.getBoolean("KEY_LOGGER_PREFS_IS_RECORDING", false)) {
								File f = new File("/sdcard/CoolLog/RecordedLog.txt");
								f.delete();
							}
						}
					}
				}
				
				
			}
			catch(Exception e) {
				
			}


			if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { 
				//debuggable app
				level = 3;
			}
		}
    }
}
