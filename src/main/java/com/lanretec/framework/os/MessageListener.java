package com.lanretec.framework.os;

/**
 * Applications must implement this interface in order to receive the messages
 * sent to push-enabled applications. 
 * @see PushManager
 */
public interface MessageListener {

	/**
	 * Called with the port the push arrived on and its text.
	 */
	void onMessage(int port, String message);
}
