/*
 * Receives the result of the Graph user request and reports it to the login listener: code 0 with
 * the user id and access token when a user came back, and -1 with nulls when none did.
 */
package com.lanretec.framework.ui.impl;

import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.lanretec.framework.os.impl.SocialLoginListener;

class FacebookUserCallback implements GraphUserCallback {

	final OSSocialLoginImpl owner;
	final Session session;
	final SocialLoginListener listener;
	
	FacebookUserCallback(OSSocialLoginImpl owner, Session session, SocialLoginListener listener) {
		this.owner = owner;
		this.session = session;
		this.listener = listener;
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response) {
		// A result for a session that is no longer the active one is dropped without calling the
		// listener.
		if (session == Session.getActiveSession()) {
			if (user != null) {
				
				listener.onLoginResult(0, user.getId(), session.getAccessToken(), null);
				
			}
			else {

				listener.onLoginResult(-1, null, null, null);
				
			}
		}
	}
	
}
