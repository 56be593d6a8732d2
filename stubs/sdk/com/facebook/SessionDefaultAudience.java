// Stand-in for the Facebook Android SDK 3 class com.facebook.SessionDefaultAudience.
package com.facebook;

/** Who sees what the app posts for the user. */
public enum SessionDefaultAudience {
	EVERYONE
}
