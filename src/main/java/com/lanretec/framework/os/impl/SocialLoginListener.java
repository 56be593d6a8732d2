package com.lanretec.framework.os.impl;

/**
 * Result of a social login: code 0 ok, -1 failed, -2 no application key, -5 cancelled.
 */
public interface SocialLoginListener {
	void onLoginResult(int code, String userId, String token, String error);
}
