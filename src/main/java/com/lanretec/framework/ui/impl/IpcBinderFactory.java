package com.lanretec.framework.ui.impl;

import android.os.IBinder;
import android.os.RemoteException;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.util.ParamMap;

import java.util.Hashtable;

/**
 * The engine's side of the IPC: keeps the registered UI clients by session and answers their
 * messages. A client may send once it is registered; a purchase result (type 1) is confirmed to
 * it as type 8 and a ping (type 6) as a refresh (type 6).
 */
class IpcBinderFactory extends IpcServiceStub {
	private static IpcBinderFactory instance;

	/** The clients by session name */
	private final Hashtable clients = new Hashtable();

	static synchronized IBinder getBinder() {
		if (instance == null) {
			instance = new IpcBinderFactory();
		}
		return instance;
	}

	@Override
	public void registerClient(IpcClientInterface client, String name, String token) throws RemoteException {
		Logger.getInstance().log(3, "ENG_IPC", "registerClient " + name);
		// A second registration under the same name replaces the earlier client.
		clients.put(name, client);
		// Opens the token as a key the client may send under, before the type 0 answer goes out.
		client.onEvent(token);
		answer(client, 0, new ParamMap(), token);
	}

	@Override
	public void unregisterClient(String name, String token) {
		Logger.getInstance().log(3, "ENG_IPC", "unregisterClient " + name);
		clients.remove(name);
	}

	@Override
	public int sendMessage(OSIPCMessage request, OSIPCMessage reply, String name) throws RemoteException {
		IpcClientInterface client = (IpcClientInterface)clients.get(name);
		// Unregistered names and null requests get -1 and no answer.
		if (client == null || request == null) {
			return -1;
		}
		ParamMap data = new ParamMap();
		switch (request.type) {
		case 1:
			ParamMap result = new ParamMap();
			result.deserialize(request.data);
			// Only isSuccess is passed on, as 0 when the result lacks it.
			data.putInt("isSuccess", result.getInt("isSuccess", 0));
			answer(client, 8, data, request.value);
			break;
		case 6:
			answer(client, 6, data, request.value);
			break;
		default:
			// Unknown types get -1; no answer is sent and the reply is left as it was.
			return -1;
		}
		// The reply carries the request's type and the data answered; a null reply is allowed.
		if (reply != null) {
			reply.type = request.type;
			reply.data = data.serialize();
		}
		return 0;
	}

	private static void answer(IpcClientInterface client, int type, ParamMap data, String token) throws RemoteException {
		// The answer's own reply slot is a fresh message that nothing reads afterwards.
		client.dispatchMessage(new OSIPCMessage(type, data.serialize(), null, token), new OSIPCMessage());
	}
}
