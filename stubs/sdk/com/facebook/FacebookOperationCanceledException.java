// Stand-in for the Facebook Android SDK 3 class com.facebook.FacebookOperationCanceledException.
package com.facebook;

/** The user cancelled a login or a permission request. */
public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
