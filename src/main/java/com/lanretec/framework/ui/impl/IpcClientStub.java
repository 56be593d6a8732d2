/*
 * Receiving end of the client callback contract: a Binder that decodes incoming transactions and
 * calls the subclass's onEvent, onError and dispatchMessage. asInterface turns a raw IBinder into
 * a usable interface, either the local object or a proxy.
 */
package com.lanretec.framework.ui.impl;

import android.os.Binder;

public abstract class IpcClientStub extends Binder implements IpcClientInterface {
	public IpcClientStub() {
		// Registering this object under the descriptor lets queryLocalInterface return it to
		// callers in the same process.
		attachInterface(this, "com.lanretec.framework.ui.impl.IOSIPCClientInterface");
	}
	public static IpcClientInterface asInterface(android.os.IBinder obj) {
		if (obj == null)
			return null;
		// A same-process binder yields the object itself, so calls skip marshalling; any other
		// binder is wrapped in an IpcClientProxy.
		android.os.IInterface iin = obj.queryLocalInterface("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
		if (iin != null && iin instanceof IpcClientInterface)
			return (IpcClientInterface) iin;
		else return new IpcClientProxy(obj);
	}
	public android.os.IBinder asBinder() {
		return this;
	}
	public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
				return true;
			case 2:
				{
					// enforceInterface checks the caller's interface token against this descriptor
					// before any argument is read.
					data.enforceInterface("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
					String arg_event = data.readString();
					this.onEvent(arg_event);
					reply.writeNoException();
					return true;
				}
			case 1:
				{
					data.enforceInterface("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
					OSIPCMessage arg_request = null;
					if (0 != data.readInt())
						arg_request = OSIPCMessage.CREATOR.createFromParcel(data);
					OSIPCMessage arg_reply = null;
					if (0 != data.readInt())
						arg_reply = OSIPCMessage.CREATOR.createFromParcel(data);
					int _result = this.dispatchMessage(arg_request, arg_reply);
					reply.writeNoException();
					reply.writeInt(_result);
					// The reply message is written back only if the caller sent one, which matches
					// the flag check in the proxy; PARCELABLE_WRITE_RETURN_VALUE marks it as a
					// return value.
					if (arg_reply != null) {
						reply.writeInt(1);
						arg_reply.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else reply.writeInt(0);
					return true;
				}
			case 3:
				{
					data.enforceInterface("com.lanretec.framework.ui.impl.IOSIPCClientInterface");
					String arg_message = data.readString();
					this.onError(arg_message);
					reply.writeNoException();
					return true;
				}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
