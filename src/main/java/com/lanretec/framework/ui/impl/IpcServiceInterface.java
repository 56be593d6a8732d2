package com.lanretec.framework.ui.impl;

/**
 * Binder interface; codes: 1 sendMessage, 2 registerClient, 3 postEvent.
 */
public interface IpcServiceInterface extends android.os.IInterface {
	int sendMessage(OSIPCMessage request, OSIPCMessage reply, String token) throws android.os.RemoteException;
	void postEvent(String token, String event) throws android.os.RemoteException;
	void registerClient(IpcClientInterface client, String name, String pkg) throws android.os.RemoteException;
}
