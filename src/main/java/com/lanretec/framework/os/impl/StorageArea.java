package com.lanretec.framework.os.impl;

/**
 * A record store under the name the app uses for its temp-image area; cleanup deletes its records.
 */
public class StorageArea extends RecordStore {
	StorageArea(String name, int flags) {
		super(name, flags);
	}

	public static StorageArea open(String name, int flags) {
		// Each call makes a new object; nothing is cached.
		return new StorageArea(name, flags);
	}

	public void cleanup() {
		deleteAllFiles();
	}
}
