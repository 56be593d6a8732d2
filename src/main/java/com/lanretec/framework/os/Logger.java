/*
 * Provides leveled logging over three abstract sinks that subclasses implement: writeMessage for
 * text, writeLog for exceptions and writeData for byte ranges. An entry passes the filter when its
 * severity is at or below level, which starts at 0. Only some helpers test the filter; the others
 * hand the entry straight to a sink. Formatting helpers expand the message and its arguments with
 * StringUtil.formatMessage before writing. Each short form at the end forwards to one named
 * method, and logging forms without a severity use 3, except error, which uses 1.
 */
package com.lanretec.framework.os;

import com.lanretec.framework.util.StringUtil;

public abstract class Logger
{
	/** printout filter */
	protected int level = 0;


	/**
	 * @return the filter level; filtered messages are printed up to this severity
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * Writes with an empty tag and no level check.
	 */
	public void logException(int severity, Exception error)
	{
		writeLog(severity, "", error);
	}

	/**
	 * Logs the exception with the message if the severity is not above the filter level.
	 */
	public void logExceptionWithMessage(int severity, Exception error, String msg)
	{
		// Example: with level 3, severity 2 writes both the message and the exception, while
		// severity 4 writes neither.
		if (severity <= level)
		{
			writeMessage(severity, "", msg);
			writeLog(severity, "", error);
		}
	}

	public void logExceptionWithArgs(int severity, Exception error, String msg, Object[] args)
	{
		if (severity <= level)
		{
			// logArgs repeats the level check, while logException writes the exception without
			// one.
			logArgs(severity, msg, args);
			logException(severity, error);
		}
	}

	public void logMessage(int severity, String msg)
	{
		writeMessage(severity, "", msg);
	}

	public abstract void writeLog(int level, String tag, Exception error);

	public void logExceptionAndMessage(int severity, String tag, Exception error, String msg)
	{
		if (severity <= level)
		{
			writeMessage(severity, tag, msg);
			writeLog(severity, tag, error);
		}
	}
	
	public void logExceptionAndFormat(int severity, String tag , Exception error, String msg, Object[] args)
	{
		if (severity <= level)
		{
			logFormatted(severity, tag, msg, args);
			writeLog(severity, tag, error);
		}
	}

	public abstract void writeMessage(int severity, String tag, String msg);


	public abstract void writeData(int severity, String tag, String header, byte[] data, int start, int end);

	public void logArgs(int severity, String msg, Object[] args)
	{
		// The message is formatted only after the check passes, so filtered entries cost no
		// formatting.
		if (severity <= level)
			writeMessage(severity, "", StringUtil.formatMessage(msg, args));
	}

	public void logFormatted(int severity, String tag, String msg, Object[] args)
	{
		if (severity <= level)
			writeMessage(severity, tag, StringUtil.formatMessage(msg, args));
	}

	public void logThrowable(int severity, String tag, Throwable t)
	{
		// A null throwable writes nothing; otherwise only its toString text is written as a
		// message.
		if (t != null)
			writeMessage(severity, tag, t.toString());
	}

	public void logError(Exception error)
	{
		writeLog(3, "", error);
	}

	public void logInfo(String msg)
	{
		writeMessage(3, "", msg);
	}

	public void logExceptionTagged(String tag, Exception error, String msg)
	{
		// These tagged helpers fix severity at 3 and check it, so at the default level 0 they
		// write nothing; logTagged below skips the check.
		if (3 <= level)
		{
			writeMessage(3, tag, msg);
			writeLog(3, tag, error);
		}
	}

	public void logExceptionTaggedArgs(String tag, Exception error, String msg, Object[] args)
	{
		if (3 <= level)
		{
			logFormatted(3, tag, msg, args);
			writeLog(3, tag, error);
		}
	}

	public void logTagged(String tag, String msg)
	{
		writeMessage(3, tag, msg);
	}

	public void logTaggedArgs(String tag, String msg, Object[] args)
	{
		if (3 <= level)
			writeMessage(3, tag, StringUtil.formatMessage(msg, args));
	}

	public void logFormattedDefault(String msg, Object[] args)
	{
		if (3 <= level)
			writeMessage(3, "", StringUtil.formatMessage(msg, args));
	}

	// The forms the callers use, each one of the methods above.
	public int getLogLevel() { return getLevel(); }
	public void log(int severity, String tag, String msg) { writeMessage(severity, tag, msg); }
	public void log(int severity, String tag, Exception error) { writeLog(severity, tag, error); }
	/**
	 * Java picks the Exception overload above for Exception arguments because it is more specific,
	 * so only other Throwables reach logThrowable.
	 */
	public void log(int severity, String tag, Throwable t) { logThrowable(severity, tag, t); }
	public void log(int severity, String tag, String msg, Object[] args) { logFormatted(severity, tag, msg, args); }
	public void log(int severity, String tag, String header, byte[] data, int start, int end) { writeData(severity, tag, header, data, start, end); }
	public void log(String msg) { logInfo(msg); }
	public void log(String tag, String msg) { logTagged(tag, msg); }
	public void logMessage(String tag, String msg) { logTagged(tag, msg); }
	public void logWithTag(String tag, String msg) { logTagged(tag, msg); }
	/**
	 * Writes at severity 1 and, like log(tag, msg), bypasses the level filter.
	 */
	public void error(String tag, String msg) { writeMessage(1, tag, msg); }
	public void log(String tag, String msg, Object[] args) { logTaggedArgs(tag, msg, args); }
	public void logFormat(String tag, String msg, Object[] args) { logTaggedArgs(tag, msg, args); }
	public void log(String msg, Object[] args) { logFormattedDefault(msg, args); }
	public void logFormat(String msg, Object[] args) { logFormattedDefault(msg, args); }
	public void log(Exception error) { logError(error); }
	public void logException(Exception error) { logError(error); }
	public void log(int severity, Exception error) { logException(severity, error); }
	public void logException(int severity, String tag, Exception error) { writeLog(severity, tag, error); }
	public void log(int severity, Exception error, String msg) { logExceptionWithMessage(severity, error, msg); }
	public void log(int severity, Exception error, String msg, Object[] args) { logExceptionWithArgs(severity, error, msg, args); }
	public void logError(int severity, Exception error, String msg, Object[] args) { logExceptionWithArgs(severity, error, msg, args); }
	public void log(int severity, String tag, Exception error, String msg) { logExceptionAndMessage(severity, tag, error, msg); }
	public void log(String tag, Exception error, String msg) { logExceptionTagged(tag, error, msg); }
	/**
	 * Same as logMessage(int, String): it writes with an empty tag and no level check.
	 */
	public void log(int severity, String msg) { logMessage(severity, msg); }


}
