package com.lanretec.framework.os;

/**
 * Dispatcher payload. Port is set for every type; callback only for registration results.
 */
class PushMessage {
	AddressCallback callback;
	// 0 = registration succeeded, 1 = registration failed, 2 = incoming push message
	int type;
	int port;
	String message;
	
}
