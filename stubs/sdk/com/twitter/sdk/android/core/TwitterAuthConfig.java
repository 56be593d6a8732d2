// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterAuthConfig.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public final String consumerKey;
	public final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
