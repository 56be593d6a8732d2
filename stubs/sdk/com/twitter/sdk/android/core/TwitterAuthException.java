// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterAuthException.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
	public TwitterAuthException(String message) {
		super(message);
	}
}
