package com.lanretec.framework.os.impl;

/**
 * The process logger under the name HttpConnector uses.
 */
public class LogManager {
	public static com.lanretec.framework.os.Logger getLogger() {
		// This returns the same instance as Logger.getInstance().
		return Logger.getInstance();
	}
}
