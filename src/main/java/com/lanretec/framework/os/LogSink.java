package com.lanretec.framework.os;

/**
 * Output target for log entries.
 */
public interface LogSink
{

	/**
	 * write the given severity and object to the logger.
	 * 
	 * @param tag -
	 *            sub-system tag
	 * @param severity -
	 *            severity of the entry
	 * @param obj -
	 *            the entry to write
	 */
	public abstract void write(String tag, int severity, Object obj);

}
