package com.lanretec.framework.os.impl;

/**
 * Runs a deferred action, if there is one.
 */
public class ActionRunner {
	public static void run(Runnable action) {
		// A null action is skipped, so callers need no check.
		if (action != null) {
			action.run();
		}
	}
}
