/*
 * MessageLoop calls onError with the handler and payload whose handling threw, after logging the
 * error.
 */
package com.lanretec.framework.util;

public interface MessageListener {
	void onError(MessageHandler handler, Object message);
}
