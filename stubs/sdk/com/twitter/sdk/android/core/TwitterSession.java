// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterSession.
package com.twitter.sdk.android.core;

public class TwitterSession {
	final long userId;
	final TwitterAuthToken authToken;

	public TwitterSession(long userId, TwitterAuthToken authToken) {
		this.userId = userId;
		this.authToken = authToken;
	}

	public long getUserId() {
		return userId;
	}

	public TwitterAuthToken getAuthToken() {
		return authToken;
	}
}
