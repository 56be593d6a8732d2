// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.identity.TwitterAuthClient.
// There is no Twitter here: authorize logs in the stand-in user STAND_IN_USER_ID for the app whose
// key the Twitter kit registered with Fabric holds, without any activity; the callback runs on the
// main looper. The token is "twtoken-<user id>-<consumer key>", the secret "twsecret-<user id>".
// Without a registered Twitter kit the login fails.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

public class TwitterAuthClient {
	/** The Twitter user every stand-in login logs in. */
	public static final long STAND_IN_USER_ID = 300000000000001L;

	final Twitter kit = Fabric.getKit(Twitter.class);

	public void authorize(Activity activity, final Callback<TwitterSession> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (kit == null) {
					callback.failure(new TwitterException("Twitter kit is not registered with Fabric"));
				}
				else {
					callback.success(new Result<TwitterSession>(new TwitterSession(STAND_IN_USER_ID,
							new TwitterAuthToken("twtoken-" + STAND_IN_USER_ID + "-" + kit.authConfig.consumerKey, "twsecret-" + STAND_IN_USER_ID))));
				}
			}
		});
	}

	/** The login ran without an activity, so no result belongs to it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
