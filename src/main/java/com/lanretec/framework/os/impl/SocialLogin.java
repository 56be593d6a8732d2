package com.lanretec.framework.os.impl;

import com.lanretec.framework.ui.impl.OSSocialLoginImpl;
import com.lanretec.framework.ui.impl.OSUIApplication;

import java.util.Vector;

/**
 * Social login for the app: runs the login service on the current activity and hands its result to
 * the AuthListener.
 */
public class SocialLogin {
	public static void login(String appKey, Vector readPermissions, Vector writePermissions, final AuthListener listener) {
		// The service is bound to the activity that is current at the time of the call.
		SocialLoginService service = new OSSocialLoginImpl(OSUIApplication.getCurrentActivity());
		service.login(appKey, readPermissions, writePermissions, new SocialLoginCallback() {
			@Override
			public void onLoginResult(int code, String userId, String token, String error) {
				// The result is passed on unchanged, with the codes SocialLoginListener lists.
				listener.onResult(code, userId, token, error);
			}
		});
	}
}
