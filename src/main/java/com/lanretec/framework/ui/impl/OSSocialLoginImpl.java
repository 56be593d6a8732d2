/*
 * Signs a user in through Twitter or Facebook, depending on the key passed to login, and reports
 * outcomes to a SocialLoginCallback through the callback objects it creates. Both paths register
 * this object as an activity listener on an OSUIProcess and mark that activity as waiting for a
 * result. onActivityResult can then forward the login result to the Twitter client or, when there
 * is none, to the active Facebook session. handleSessionState turns Facebook session states into
 * callback result codes. logout, which also runs on onStart, detaches the listener and closes the
 * active session.
 */
package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.SocialLoginCallback;
import com.lanretec.framework.os.impl.SocialLoginListener;
import com.lanretec.framework.os.impl.SocialLoginService;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

import java.util.Vector;

public class OSSocialLoginImpl implements SocialLoginService, ActivityListener {
	Activity activity;
	private TwitterAuthClient twitterAuthClient;

	public OSSocialLoginImpl(Activity context) {
		activity = context;
	}

	final void fetchProfile(final Session session, final SocialLoginListener callback) {
		// With no listener to receive the profile, no "me" request is sent; otherwise it runs
		// asynchronously through FacebookUserCallback.
		if (callback != null) {
			Request request = Request.newMeRequest(session,
					new FacebookUserCallback(this, session, callback));
			Request.executeBatchAsync(request);
		}
	}

	private void loginTwitter(String key, String secret, SocialLoginCallback callback) {
		TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
		// Fabric is initialized with the Twitter kit and these credentials before the auth client
		// is created below.
		Fabric.with(activity, new Twitter(authConfig));
		if (activity instanceof OSUIProcess) {
			((OSUIProcess) activity).addActivityListener(this);
			((OSUIProcess) activity).setWaitingForResult(true);
		}
		else {
			Logger.getInstance().log(1, "FW_OS_SOCIAL", "activity is not OSUIProcess, login probably won't work");
		}

		twitterAuthClient = new TwitterAuthClient();
		twitterAuthClient.authorize(activity, new TwitterLoginCallback(this, callback));
	}

	// result codes: -5 canceled, -1 failed
	boolean handleSessionState(SessionState state, SocialLoginListener callback, Exception ex) {
		Logger.getInstance().log("FW_OS_SOCIAL", "received state {0}, ex. {1}", 
				new String[] { String.valueOf(state), ex != null ? ex.getMessage() : "none" });
		// An exception takes precedence over the state. A cancel with no message reports -5 and
		// anything else reports -1, and then the active session's token is cleared and the session
		// is unset.
		if (ex != null) {
			if (callback != null) {
				callback.onLoginResult(ex instanceof FacebookOperationCanceledException && ex.getMessage() == null ? 
						-5 : -1, null, null, ex != null ? ex.getMessage() : null);
			}
			Session s = Session.getActiveSession();
			if (s != null) {
				s.closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}
		}
		else if (state == SessionState.OPENED_TOKEN_UPDATED ||
				state == SessionState.OPENED) {
			// This is the only true result: an open session with no exception. States that match
			// no branch return false without calling back.
			return true;
		}
		else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			if (callback != null) {
				callback.onLoginResult(-1, null, null, ex != null ? ex.getMessage() : null);
			}
			logout();
		}
		return false;
	}

	private void loginFacebook(String key, Vector readPermissions, Vector publishPermissions, SocialLoginCallback callback) {
		AppEventsLogger.activateApp(activity, key);
		Session currentSession = new Session.Builder(activity)
				.setApplicationId(key)
				.build();
		// The new session is made active before it opens, so onActivityResult can find it through
		// Session.getActiveSession.
		Session.setActiveSession(currentSession);
		if (activity instanceof OSUIProcess) {
			((OSUIProcess) activity).addActivityListener(this);
			((OSUIProcess) activity).setWaitingForResult(true);
		}
		else {
			Logger.getInstance().log(1, "FW_OS_SOCIAL", "activity is not OSUIProcess, login probably won't work");
		}

		// With no permissions it opens for read with FacebookSessionCallback. With read
		// permissions, publishPermissions and the session go to FacebookPermissionCallback. With
		// only publish permissions it opens for publish directly.
		if (readPermissions == null && publishPermissions == null) {
			Logger.getInstance().log("FW_OS_SOCIAL", "opening for read...");
			currentSession.openForRead(new Session.OpenRequest(activity)
					.setCallback(new FacebookSessionCallback(this, callback)));
		}
		else if (readPermissions != null) {
			Logger.getInstance().log("FW_OS_SOCIAL", "opening for read...");
			currentSession.openForRead(new Session.OpenRequest(activity)
					.setPermissions(readPermissions)
					.setCallback(new FacebookPermissionCallback(this, callback, publishPermissions, currentSession)));
		}
		else {
			currentSession.openForPublish(new Session.OpenRequest(activity)
					.setPermissions(publishPermissions)
					.setCallback(new FacebookLoginCallback(this, callback)));
		}
	}

	@Override
	public void onStart() {
		// Each onStart notification logs out, closing any active session.
		logout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Once a Twitter login has created the client, results go to that client instead of the
		// Facebook session.
		if (twitterAuthClient != null) {
			twitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Session s = Session.getActiveSession();
			if (s != null) {
				s.onActivityResult(activity, requestCode, resultCode, data);
			}
		}
	}

	// a key of the form "tw:<key>:<secret>" selects Twitter, anything else is a Facebook app id
	@Override
	public void login(String key, Vector readPermissions, Vector publishPermissions, SocialLoginCallback callback) {
		// Example: "tw:abc:def" splits into tw, abc and def and logs into Twitter with key abc and
		// secret def. "12345" has no colon, so parts[0] is the whole key and Facebook receives it
		// unchanged. A null or empty key reports -2.
		if (key != null && key.length() != 0) {
			String[] parts = key.split(":");
			if (parts[0].equals("tw")) {
				loginTwitter(parts[1], parts[2], callback);
			}
			else {
				loginFacebook(key, readPermissions, publishPermissions, callback);
			}
		}
		else {
			if (callback != null) {
				callback.onLoginResult(-2, null, null, null);
			}
		}
	}

	@Override
	public void onStop() {
	}

	public void logout() {
		// Does nothing unless the activity is an OSUIProcess; otherwise the listener and the
		// session stay as they are.
		if (activity instanceof OSUIProcess) {
			((OSUIProcess) activity).removeActivityListener(this);
			Session s = Session.getActiveSession();
			if (s != null) {
				s.close();
			}
			Session.setActiveSession(null);
		}
	}
}
