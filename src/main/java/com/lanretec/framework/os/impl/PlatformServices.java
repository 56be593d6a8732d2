package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.ListenerRegistry;

import java.util.Vector;

/**
 * The AppConfig facade under the name the setup and address screens use, with the location
 * registry and the Facebook login.
 */
public class PlatformServices extends AppConfig {
	private static LocationHandler registry;

	/**
	 * Created on first use and shared afterwards; the lock keeps a second LocationHandler from
	 * being made.
	 */
	public static synchronized ListenerRegistry getRegistry() {
		if (registry == null) {
			registry = new LocationHandler();
		}
		return registry;
	}

	public static void facebookLogin(String appId, Vector readPermissions, Vector writePermissions, AuthListener listener) {
		SocialLogin.login(appId, readPermissions, writePermissions, listener);
	}
}
