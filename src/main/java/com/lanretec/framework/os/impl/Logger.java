package com.lanretec.framework.os.impl;

/**
 * Holds the process logger, an AndroidLogger made on first use; the three accessors return the
 * same instance.
 */
public class Logger {
	private static AndroidLogger instance;

	public static synchronized com.lanretec.framework.os.Logger getInstance() {
		if (instance == null) {
			instance = new AndroidLogger();
		}
		return instance;
	}

	public static com.lanretec.framework.os.Logger instance() {
		return getInstance();
	}

	public static com.lanretec.framework.os.Logger get() {
		return getInstance();
	}
}
