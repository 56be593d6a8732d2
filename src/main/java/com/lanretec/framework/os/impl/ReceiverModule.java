package com.lanretec.framework.os.impl;

import android.content.Context;
import android.content.Intent;

/**
 * A pluggable broadcast handler; handleIntent returns true when it took the intent.
 */
public interface ReceiverModule {
	boolean isEnabled();

	boolean handleIntent(Context context, Intent intent);
}
