/*
 * Client-side marshalling for the service contract. Each method writes the interface token and its
 * arguments to a pooled Parcel, transacts synchronously, rethrows a remote exception through
 * readException, and recycles both parcels in finally. The argument order here must match the read
 * order in IpcServiceStub.onTransact.
 */
package com.lanretec.framework.ui.impl;

class IpcServiceProxy implements IpcServiceInterface {
	private android.os.IBinder remote;
	IpcServiceProxy(android.os.IBinder remote) { this.remote = remote; }
	public android.os.IBinder asBinder() { return remote; }
	public void registerClient(IpcClientInterface client, String name, String token) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
			// The callback travels as a strong binder reference so the service can call back into
			// the client; a null client is sent as a null binder.
			_data.writeStrongBinder((client != null ? client.asBinder() : null));
			_data.writeString(name);
			_data.writeString(token);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void unregisterClient(String name, String token) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
			_data.writeString(name);
			_data.writeString(token);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public int sendMessage(OSIPCMessage request, OSIPCMessage reply, String token) throws android.os.RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			int _result;
			_data.writeInterfaceToken("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
			if (request != null) {
				_data.writeInt(1);
				request.writeToParcel(_data, 0);
			} else _data.writeInt(0);
			if (reply != null) {
				_data.writeInt(1);
				reply.writeToParcel(_data, 0);
			} else _data.writeInt(0);
			// The token follows both message flags and is the last field the stub reads.
			_data.writeString(token);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
			// The result comes first, then a written-back flag; a nonzero flag refills the
			// caller's reply object from the service's copy.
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
