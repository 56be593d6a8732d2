package com.lanretec.framework.os.impl;

/**
 * The login result listener under the name the login service takes.
 */
public interface SocialLoginCallback extends SocialLoginListener {
}
