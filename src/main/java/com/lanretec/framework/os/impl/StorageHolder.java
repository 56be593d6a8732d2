package com.lanretec.framework.os.impl;

/**
 * Holds the file storage the app uses.
 */
public class StorageHolder {
	private static FileStorage instance;

	/**
	 * Created on first call and shared; PlatformFileStorage hands out this same instance.
	 */
	public static synchronized com.lanretec.framework.os.FileStorage getStorage() {
		if (instance == null) {
			instance = new FileStorage();
		}
		return instance;
	}
}
