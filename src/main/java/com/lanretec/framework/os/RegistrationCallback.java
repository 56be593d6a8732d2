package com.lanretec.framework.os;

/**
 * Push registration callback interface
 * @see PushManager
 */
public interface RegistrationCallback {
	
	/**
	 * Called by the platform on successful registration
	 */
	void onSuccess(String registrationId);
	
	/**
	 * Called by the platform on unsuccessful registration
	 */
	void onFailure();
}
