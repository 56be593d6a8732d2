package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.ConnectionManager;

/**
 * The network monitor under the name the notification handler uses.
 */
public class ConnectionManagerHolder {
	public static ConnectionManager getInstance() {
		// This is the same singleton as ConnectionManagerImpl.getInstance(), so listeners added
		// here are shared.
		return ConnectionManagerImpl.getInstance();
	}
}
