package com.lanretec.framework.os.impl;

/**
 * The network monitor under the name the setup screen uses; getType() 0 means offline.
 */
public class Connectivity {
	public static ConnectionManagerImpl current() {
		// The cast holds because getInstance only ever makes a ConnectionManagerImpl.
		return (ConnectionManagerImpl) ConnectionManagerImpl.getInstance();
	}
}
