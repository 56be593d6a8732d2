package com.lanretec.framework.os.impl;

import android.content.Context;
import android.content.Intent;

/**
 * The receiver module that OSReceivers asks first. The one the app makes registers itself; none of
 * them takes a broadcast, so every intent goes on to OSReceivers' own handling.
 */
public class ModuleRegistry implements ReceiverModule {
	private static ModuleRegistry instance;

	public ModuleRegistry() {
		// The latest registry made replaces any earlier one, including the one getInstance made
		// itself.
		instance = this;
	}

	/**
	 * Never null: broadcasts such as BOOT_COMPLETED can come before the app has made its registry.
	 */
	public static synchronized Object getInstance() {
		if (instance == null) {
			instance = new ModuleRegistry();
		}
		return instance;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean handleIntent(Context context, Intent intent) {
		// Returning false lets OSReceivers go on with its own handling of every intent.
		return false;
	}
}
