package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.ConnectionManager;

/**
 * The network monitor under the name HttpConnection uses.
 */
class ConnectionManagerProvider {
	static ConnectionManager get() {
		// This is the same singleton as the other holders.
		return ConnectionManagerImpl.getInstance();
	}
}
