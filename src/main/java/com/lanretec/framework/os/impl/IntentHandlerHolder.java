package com.lanretec.framework.os.impl;

/**
 * Holds the handler of the intents the activity passes on; until one is set, they are dropped.
 */
public class IntentHandlerHolder {
	private static IntentHandler instance;

	public static synchronized Object getInstance() {
		if (instance == null) {
			// The placeholder only logs the code; setInstance replaces it, so later intents reach
			// the real handler.
			instance = (intent, code) -> Logger.getInstance().writeMessage(3, "FW_OS", "no intent handler for code " + code);
		}
		return instance;
	}

	public static synchronized void setInstance(IntentHandler handler) {
		instance = handler;
	}
}
