package com.lanretec.framework.util;

/**
 * KeyValueStore under the name the IPC messages use: serialize/deserialize are toBytes/load.
 */
public class ParamMap extends KeyValueStore {
	/**
	 * Same entry as setInt, so either name overwrites the other.
	 */
	public void putInt(String key, int value) {
		setInt(key, value);
	}

	public byte[] serialize() {
		return toBytes();
	}

	public boolean deserialize(byte[] data) {
		return load(data);
	}
}
