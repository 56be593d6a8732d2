/*
 * Binder callback contract for a client: event and error strings, plus request/reply message
 * dispatch returning an int.
 */
package com.lanretec.framework.ui.impl;

public interface IpcClientInterface extends android.os.IInterface {
	void onEvent(String event) throws android.os.RemoteException;
	void onError(String message) throws android.os.RemoteException;
		
	int dispatchMessage(OSIPCMessage request, OSIPCMessage reply) throws android.os.RemoteException;
}
