package com.lanretec.framework.os.impl;

/**
 * What the app gets from a social login: status 0 ok, -5 cancelled, any other value an error.
 */
public interface AuthListener {
	/**
	 * Check status before using userId or token; -5 is a cancel, not an error.
	 */
	void onResult(int status, String userId, String token, String extra);
}
