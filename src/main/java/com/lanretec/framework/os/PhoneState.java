package com.lanretec.framework.os;

/**
 * The phone's call state: 4 means idle (no call in progress); any other value means a call.
 */
public interface PhoneState {
	/**
	 * Only 4 means idle; every other value means a call is in progress.
	 */
	int getPhoneStatus();
}
