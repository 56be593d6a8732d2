package com.lanretec.framework.ui;

/**
 * A message between the UI and the engine service: a type code, a payload (a serialized
 * ParamMap), the key an answer goes to and the session token.
 */
public class IpcMessageBase {
	public int type;
	public byte[] data;
	public String property;
	public String value;

	/**
	 * The empty form serves as a reply slot that the receiving side fills in.
	 */
	public IpcMessageBase() {
	}

	public IpcMessageBase(int type, byte[] data, String property, String value) {
		this.type = type;
		this.data = data;
		this.property = property;
		this.value = value;
	}
}
