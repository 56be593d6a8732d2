package com.lanretec.framework.util;

/**
 * Sink for plain, tagged, warning and error messages.
 */
public interface Logger {
	
	public abstract void log(String msg);

	public abstract void logTagged(String tag, String msg);
	
	public abstract void warn(String msg);
	
	public abstract void error(String msg);
	
}
