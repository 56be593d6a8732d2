/*
 * Turns client callbacks into Binder transactions on a remote object. Each method writes the
 * interface token and its arguments into a pooled Parcel, calls transact synchronously, rethrows
 * any remote exception through readException, and recycles both parcels in finally. Codes and
 * write order must match what IpcClientStub.onTransact reads.
 */
package com.lanretec.framework.ui.impl;

class IpcClientProxy implements IpcClientInterface {
	private android.os.IBinder remote;
	IpcClientProxy(android.os.IBinder remote) { this.remote = remote; }
	public android.os.IBinder asBinder() { return remote; }
	public void onEvent(String event) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
			_data.writeString(event);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void onError(String message) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
			_data.writeString(message);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public int dispatchMessage(OSIPCMessage request, OSIPCMessage reply) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			int _result;
			_data.writeInterfaceToken("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
			// Each message is preceded by an int flag, 1 if present or 0 if null, which the stub
			// reads to decide whether to unparcel it.
			if (request != null) {
				_data.writeInt(1);
				request.writeToParcel(_data, 0);
			} else _data.writeInt(0);
			if (reply != null) {
				_data.writeInt(1);
				reply.writeToParcel(_data, 0);
			} else _data.writeInt(0);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
			// The result int comes first, then a flag; when it is nonzero the stub has written the
			// reply message back, and that data overwrites the caller's reply object in place.
			if (0 != _reply.readInt()) {
					reply.readFromParcel(_reply);
			}
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
