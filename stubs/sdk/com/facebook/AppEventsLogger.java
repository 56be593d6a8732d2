// Stand-in for the Facebook Android SDK 3 class com.facebook.AppEventsLogger (only activateApp).
package com.facebook;

import android.content.Context;

/** Records which Facebook application was activated last; nothing is sent anywhere. */
public class AppEventsLogger {
	static String activatedAppId;

	public static void activateApp(Context context, String applicationId) {
		// Unlike the SDK, no activation event is logged.
		activatedAppId = applicationId;
	}
}
