// Stand-in for the Facebook Android SDK 3 class com.facebook.SessionState (only what the app calls).
package com.facebook;

/** States a stand-in Session goes through. */
public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
