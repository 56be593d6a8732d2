// Stand-in for the Facebook Android SDK 3 class com.facebook.Session (only the members the app calls).
// There is no Facebook here: opening a session logs in the stand-in user STAND_IN_USER_ID with the
// permissions asked for, without any activity, and the callbacks run on the main looper as the SDK's do.
// The access token is "fb:<user id>:<application id>:<permission,permission...>"; the shop server
// stand-in (stubs/server) reads the user id from it and knows that user's name and pages.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Vector;

public class Session {
	/** The Facebook user every stand-in session logs in. */
	public static final String STAND_IN_USER_ID = "100000000000001";

	private static Session activeSession;

	final String applicationId;
	final Vector<StatusCallback> callbacks = new Vector<StatusCallback>();
	final Vector<String> permissions = new Vector<String>();
	SessionState state = SessionState.CREATED;
	String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		final Context context;
		String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		final Activity activity;
		final Vector<String> permissions = new Vector<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions.addAll(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final Vector<String> permissions = new Vector<String>();
		SessionDefaultAudience audience;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions.addAll(permissions);
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			this.audience = audience;
			return this;
		}
	}

	Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	private void open(OpenRequest request) {
		if (request.callback != null) {
			addCallback(request.callback);
		}
		permissions.addAll(request.permissions);
		// A session without an application id cannot log in.
		if (applicationId == null || applicationId.length() == 0) {
			changeState(SessionState.CLOSED_LOGIN_FAILED, new IllegalStateException("no Facebook application id"));
		}
		else {
			changeState(SessionState.OPENED, null);
		}
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.addElement(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.removeElement(callback);
	}

	/** The login ran without an activity, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
		changeState(SessionState.CLOSED, null);
	}

	public void closeAndClearTokenInformation() {
		close();
	}

	public String getAccessToken() {
		return accessToken;
	}

	final boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	/** Sets the state at once and tells the callbacks on the main looper. */
	private void changeState(final SessionState newState, final Exception error) {
		state = newState;
		accessToken = isOpened() ? "fb:" + STAND_IN_USER_ID + ":" + applicationId + ":" + String.join(",", permissions) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : new Vector<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, error);
				}
			}
		});
	}
}
