/*
 * Service side of the Binder contract: clients register or unregister a callback under a name and
 * send request/reply messages, and each call carries a token string.
 */
package com.lanretec.framework.ui.impl;

/**
 * Binder interface; codes: 1 sendMessage, 2 registerClient, 3 unregisterClient.
 */
public interface IpcServiceInterface extends android.os.IInterface {
	int sendMessage(OSIPCMessage request, OSIPCMessage reply, String token) throws android.os.RemoteException;
	void unregisterClient(String name, String token) throws android.os.RemoteException;
	void registerClient(IpcClientInterface client, String name, String token) throws android.os.RemoteException;
}
