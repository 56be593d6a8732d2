package com.lanretec.framework.os.impl;

import java.util.Vector;

/**
 * Logs in with the key's service: "tw:<key>:<secret>" is Twitter, any other key a Facebook
 * application id.
 */
public interface SocialLoginService {
	void login(String key, Vector readPermissions, Vector publishPermissions, SocialLoginCallback callback);
}
