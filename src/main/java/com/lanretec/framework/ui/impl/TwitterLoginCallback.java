/*
 * Turns a Twitter login result into a SocialLoginListener call. A failure gives -5 for an
 * authentication error and -1 otherwise, along with the error message if there is one. A success
 * gives code 0, an id built from the "tw_" pattern, and a token string built from the user id,
 * auth token and secret.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.SocialLoginListener;
import com.lanretec.framework.util.StringUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

class TwitterLoginCallback extends Callback<TwitterSession> {

	final OSSocialLoginImpl owner; 
	final SocialLoginListener listener;
	
	TwitterLoginCallback(OSSocialLoginImpl owner, SocialLoginListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void failure(TwitterException error) {
		Logger.getInstance().log(1, "FW_OS_SOCIAL", error, "Twitter exception");
		
		// With no listener set, failures are only logged.
		if (listener != null) {
			int resultCode = -1;
			if (error instanceof TwitterAuthException) {
				resultCode = -5;
			}
			
			listener.onLoginResult(resultCode, null, null, error != null ? error.getMessage() : null);
		}
	}

	@Override
	public void success(Result<TwitterSession> result) {
        Logger.getInstance().log(1, "FW_OS_SOCIAL", "Twitter login: UserId=" + result.data.getUserId());

        if (listener != null) {
        	// The token pattern puts the user id, token and secret in that order, separated by
        	// colons, after a "tw" prefix; the id is boxed as Long for it.
        	listener.onLoginResult(0, StringUtil.formatMessage("tw_{0}", new Object[] { result.data.getUserId() }), 
        			StringUtil.formatMessage("tw:{0}:{1}:{2}", new Object[] { new Long(result.data.getUserId()), result.data.getAuthToken().token, result.data.getAuthToken().secret }), null);
        }
	}
}
