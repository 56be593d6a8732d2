// Stand-in for the Facebook Android SDK 3 class com.facebook.Request (only the "me" request the app makes).
// It answers on the main looper for the user of the session (see Session): the user while the
// session is open, else null with an error.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	final Session session;
	final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					request.execute();
				}
			}
		});
	}

	final void execute() {
		if (session != null && session.isOpened()) {
			final String id = session.accessToken.split(":")[1];
			callback.onCompleted(new GraphUser() {
				@Override
				public String getId() {
					return id;
				}
			}, new Response(this, null));
		}
		else {
			callback.onCompleted(null, new Response(this, new IllegalStateException("session is not open")));
		}
	}
}
