package com.lanretec.framework.ui.impl;

/**
 * The client's callback binder: hands the engine's messages and events to the session's listener.
 * An event opens a key the client may send under; an error closes it.
 */
class IpcListenerBridge extends IpcClientStub {
	final IpcSession session;

	IpcListenerBridge(IpcSession session) {
		this.session = session;
	}

	@Override
	public void onEvent(String key) {
		// Check and add happen under the vector's lock, so a key is stored only once even with
		// concurrent events.
		synchronized (session.pendingKeys) {
			if (!session.pendingKeys.contains(key)) {
				session.pendingKeys.addElement(key);
			}
		}
	}

	@Override
	public void onError(String key) {
		// Vector.removeElement locks the vector itself, the same lock onEvent uses.
		session.pendingKeys.removeElement(key);
		if (session.listener != null) {
			session.listener.onTitleChanged(key);
		}
	}

	@Override
	public int dispatchMessage(OSIPCMessage request, OSIPCMessage reply) {
		if (session.listener == null) {
			// -1 tells the sender that no listener handled the message.
			return -1;
		}
		session.listener.onItemSwapped(request, reply);
		return 0;
	}
}
