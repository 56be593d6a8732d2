/*
 * Makes the IPC message parcelable so it can travel through Android Binder, using the fields
 * inherited from IpcMessageBase.
 */
package com.lanretec.framework.ui.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretec.framework.ui.IpcMessageBase;

public class OSIPCMessage extends IpcMessageBase implements Parcelable {

	public OSIPCMessage() {
	}

	public OSIPCMessage(int operation, byte[] address, String property, String value) {
		super(operation, address, property, value);
	}

	public OSIPCMessage(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order type, data, property, value must match readFromParcel exactly, because a
		// Parcel is read back in sequence.
		dest.writeInt(type);
		dest.writeByteArray(data);
		dest.writeString(property);
		dest.writeString(value);
	}

	public void readFromParcel(Parcel source) {
		type = source.readInt();
		data = source.createByteArray();
		property = source.readString();
		value = source.readString();
	}

	public static final Parcelable.Creator<OSIPCMessage> CREATOR = new OSIPCMessageCreator();
}
