/*
 * Service-side Binder that decodes transactions from IpcServiceProxy, calls the subclass's
 * registerClient, unregisterClient or sendMessage, and writes the exception status and any result
 * back. asInterface returns the local object for same-process binders and a proxy for all others.
 */
package com.lanretec.framework.ui.impl;

import android.os.Binder;

public abstract class IpcServiceStub extends Binder implements IpcServiceInterface {
	public IpcServiceStub() {
		// Attaching the descriptor lets queryLocalInterface find this object for callers in the
		// same process.
		attachInterface(this, "com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
	}
	public static IpcServiceInterface asInterface(android.os.IBinder obj) {
		if (obj == null)
			return null;
		android.os.IInterface iin = obj.queryLocalInterface("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
		if (iin != null && iin instanceof IpcServiceInterface)
			return (IpcServiceInterface) iin;
		else return new IpcServiceProxy(obj);
	}
	public android.os.IBinder asBinder() {
		return this;
	}
	public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
				return true;
			case 3:
				{
					data.enforceInterface("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
					String arg_name = data.readString();
					String arg_token = data.readString();
					this.unregisterClient(arg_name, arg_token);
					reply.writeNoException();
					return true;
				}
			case 2:
				{
					data.enforceInterface("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
					// The received binder is wrapped through IpcClientStub.asInterface, so
					// callbacks on it reach the client either directly or through an
					// IpcClientProxy.
					IpcClientInterface arg_client = IpcClientStub.asInterface(data.readStrongBinder());
					String arg_name = data.readString();
					String arg_token = data.readString();
					this.registerClient(arg_client, arg_name, arg_token);
					reply.writeNoException();
					return true;
				}
			case 1:
				{
					data.enforceInterface("com.lanretec.framework.ui.impl.IOSIPCServiceInterface");
					OSIPCMessage arg_request = null;
					if (0 != data.readInt())
						arg_request = OSIPCMessage.CREATOR.createFromParcel(data);
					OSIPCMessage arg_reply = null;
					if (0 != data.readInt())
						arg_reply = OSIPCMessage.CREATOR.createFromParcel(data);
					// The token is read after both messages, which matches the write order in the
					// proxy.
					String arg_token = data.readString();
					int _result = this.sendMessage(arg_request, arg_reply, arg_token);
					reply.writeNoException();
					reply.writeInt(_result);
					// Only a reply message the caller supplied is written back, after the result
					// int.
					if (arg_reply != null) {
						reply.writeInt(1);
						arg_reply.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else reply.writeInt(0);
					return true;
				}
		}
		// Codes other than 1, 2 and 3 fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
