/*
 * Rebuilds OSIPCMessage objects from a Parcel through the message's parcel constructor, and
 * allocates the typed arrays the platform asks for when unparceling.
 */
package com.lanretec.framework.ui.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads OSIPCMessages from parcels.
 */
class OSIPCMessageCreator implements Parcelable.Creator<OSIPCMessage> {
	@Override
	public OSIPCMessage createFromParcel(Parcel in) {
		return new OSIPCMessage(in);
	}

	@Override
	public OSIPCMessage[] newArray(int size) {
		return new OSIPCMessage[size];
	}
}
