package com.lanretec.framework.os.impl;

/**
 * The file storage under the name the flyer editor uses.
 */
public class PlatformFileStorage {
	public static com.lanretec.framework.os.FileStorage getInstance() {
		// Returns the single instance StorageHolder keeps, not a new one.
		return StorageHolder.getStorage();
	}
}
