package com.lanretec.framework.os;

import com.lanretec.framework.util.StringUtil;

/**
 * Base logger. Some methods check the level here; others pass every message straight to the
 * abstract writers.
 */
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
	 * Does not check the level here; filtering is left to writeLog.
	 */
	public void logException(int Severity, Exception error)
	{
		writeLog(Severity, "", error);
	}

	/**
	 * Logs the exception with the message if the severity is not above the filter level.
	 */
	public void logExceptionWithMessage(int Severity, Exception error, String msg)
	{
		if (Severity <= level)
		{
			writeMessage(Severity, "", msg);
			writeLog(Severity, "", error);
		}
	}

	public void logExceptionWithArgs(int Severity, Exception error, String msg, Object[] args)
	{
		if (Severity <= level)
		{
			// logArgs checks the level again, which is harmless since this branch has already
			// passed that check.
			logArgs(Severity, msg, args);
			logException(Severity, error);
		}
	}

	/**
	 * Not filtered here, unlike the formatting variants.
	 */
	public void logMessage(int Severity, String msg)
	{
		writeMessage(Severity, "", msg);
	}

	public abstract void writeLog(int level, String tag, Exception error);

	public void logExceptionAndMessage(int Severity, String tag, Exception error, String msg)
	{
		if (Severity <= level)
		{
			writeMessage(Severity, tag, msg);
			writeLog(Severity, tag, error);
		}
	}
	
	public void logExceptionAndFormat(int Severity, String tag , Exception error, String msg, Object[] args)
	{
		if (Severity <= level)
		{
			logFormatted(Severity, tag, msg, args);
			writeLog(Severity, tag, error);
		}
	}

	public abstract void writeMessage(int Severity, String tag, String msg);


	public abstract void writeData(int Severity, String tag, String header, byte[] data, int start, int end);

	public void logArgs(int Severity, String msg, Object[] args)
	{
		if (Severity <= level)
			writeMessage(Severity, "", StringUtil.formatMessage(msg, args));
	}

	public void logFormatted(int Severity, String tag, String msg, Object[] args)
	{
		if (Severity <= level)
			writeMessage(Severity, tag, StringUtil.formatMessage(msg, args));
	}

	/**
	 * Null throwables are ignored; others are not filtered by level.
	 */
	public void logThrowable(int Severity, String tag, Throwable t)
	{
		if (t != null)
			writeMessage(Severity, tag, t.toString());
	}

	/**
	 * Fixed severity 3 without a level check.
	 */
	public void logError(Exception error)
	{
		writeLog(3, "", error);
	}

	public void logInfo(String msg)
	{
		writeMessage(3, "", msg);
	}

	/**
	 * The tagged variants use severity 3, and some of them check the level first.
	 */
	public void logExceptionTagged(String tag, Exception error, String msg)
	{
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
	public void log(int Severity, String tag, String msg) { writeMessage(Severity, tag, msg); }
	public void log(int Severity, String tag, Exception error) { writeLog(Severity, tag, error); }
	public void log(int Severity, String tag, Throwable t) { logThrowable(Severity, tag, t); }
	public void log(int Severity, String tag, String msg, Object[] args) { logFormatted(Severity, tag, msg, args); }
	public void log(int Severity, String tag, String header, byte[] data, int start, int end) { writeData(Severity, tag, header, data, start, end); }
	public void log(String msg) { logInfo(msg); }
	public void log(String tag, String msg) { logTagged(tag, msg); }
	public void logMessage(String tag, String msg) { logTagged(tag, msg); }
	public void logWithTag(String tag, String msg) { logTagged(tag, msg); }
	public void error(String tag, String msg) { writeMessage(1, tag, msg); }
	public void log(String tag, String msg, Object[] args) { logTaggedArgs(tag, msg, args); }
	public void logFormat(String tag, String msg, Object[] args) { logTaggedArgs(tag, msg, args); }
	public void log(String msg, Object[] args) { logFormattedDefault(msg, args); }
	public void logFormat(String msg, Object[] args) { logFormattedDefault(msg, args); }
	public void log(Exception error) { logError(error); }
	public void logException(Exception error) { logError(error); }
	public void log(int Severity, Exception error) { logException(Severity, error); }
	public void logException(int Severity, String tag, Exception error) { writeLog(Severity, tag, error); }
	public void log(int Severity, Exception error, String msg) { logExceptionWithMessage(Severity, error, msg); }
	public void log(int Severity, Exception error, String msg, Object[] args) { logExceptionWithArgs(Severity, error, msg, args); }
	public void logError(int Severity, Exception error, String msg, Object[] args) { logExceptionWithArgs(Severity, error, msg, args); }
	public void log(int Severity, String tag, Exception error, String msg) { logExceptionAndMessage(Severity, tag, error, msg); }
	public void log(String tag, Exception error, String msg) { logExceptionTagged(tag, error, msg); }
	public void log(int Severity, String msg) { logMessage(Severity, msg); }


}
