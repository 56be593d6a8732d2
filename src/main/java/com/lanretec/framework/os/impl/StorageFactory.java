package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.StreamPool;

/**
 * Opens the file-backed record store with the given name (RecordStore flags: bit 2 = temp files).
 */
public class StorageFactory {
	public static StreamPool open(String name, int flags) {
		// Each call returns a new RecordStore; nothing is shared between calls.
		return new RecordStore(name, flags);
	}
}
