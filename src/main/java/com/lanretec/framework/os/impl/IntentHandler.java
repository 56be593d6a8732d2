package com.lanretec.framework.os.impl;

import android.content.Intent;

/**
 * Receives the intents the activity passes on (codes 2000 and 5000).
 */
public interface IntentHandler {
	void handleIntent(Intent intent, int code);
}
