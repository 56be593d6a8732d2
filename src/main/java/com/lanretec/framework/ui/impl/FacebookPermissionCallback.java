/*
 * Session callback that, once the owner accepts the login state, either asks for extra publish
 * permissions or goes straight to fetching the profile. When permissions are given, it replaces
 * itself on the stored session with a FacebookPublishCallback, which fetches the profile after the
 * publish request completes.
 */
package com.lanretec.framework.ui.impl;

import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.SocialLoginListener;

import java.util.Vector;

class FacebookPermissionCallback implements StatusCallback {

	final OSSocialLoginImpl owner; 
	final SocialLoginListener listener;
	final Vector permissions;
	final Session session;
	
	FacebookPermissionCallback(OSSocialLoginImpl owner, SocialLoginListener listener, Vector permissions, Session session) {
		this.owner = owner;
		this.listener = listener;
		this.permissions = permissions;
		this.session = session;
	}

	@Override
	public void call(Session session, SessionState state, Exception error) {
		
		if (owner.handleSessionState(state, listener, error)) {
			
			if (permissions != null) {
				// Removing this callback first keeps later state changes on the session from
				// requesting the permissions again.
				this.session.removeCallback(this);
				this.session.addCallback(new FacebookPublishCallback(this));
				
				Logger.getInstance().log("FW_OS_SOCIAL", "Adding write permissions...");
				
				NewPermissionsRequest newPermissionsRequest = new NewPermissionsRequest(owner.activity, permissions);
				newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				this.session.requestNewPublishPermissions(newPermissionsRequest);
			}
			else {
				if (owner.handleSessionState(state, listener, error)) {
			
					// Uses the session passed into the callback, not the stored one.
					owner.fetchProfile(session, listener);
				}
				
			}
		}
		
	}
}
