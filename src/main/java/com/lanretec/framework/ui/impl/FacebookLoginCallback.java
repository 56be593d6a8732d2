/*
 * Facebook session status callback: when the owner's handleSessionState accepts the state change,
 * it asks the owner to fetch the user's profile for the stored listener.
 */
package com.lanretec.framework.ui.impl;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.lanretec.framework.os.impl.SocialLoginListener;

class FacebookLoginCallback implements StatusCallback {

	final OSSocialLoginImpl owner; 
	final SocialLoginListener listener;
	
	FacebookLoginCallback(OSSocialLoginImpl owner, SocialLoginListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void call(Session session, SessionState state, Exception error) {
		
		if (owner.handleSessionState(state, listener, error)) {
			owner.fetchProfile(session, listener);
		}
		
		
	}
}
