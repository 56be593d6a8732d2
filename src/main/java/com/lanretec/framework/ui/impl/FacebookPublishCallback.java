/*
 * Session callback installed after publish permissions are requested; it reuses the parent's owner
 * and listener to fetch the profile once the state is accepted.
 */
package com.lanretec.framework.ui.impl;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

class FacebookPublishCallback implements StatusCallback {

	final FacebookPermissionCallback parent;
	
	FacebookPublishCallback(FacebookPermissionCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception error) {
		if (parent.owner.handleSessionState(state, parent.listener, error)) {
			parent.owner.fetchProfile(session, parent.listener);
		}
	}
}
