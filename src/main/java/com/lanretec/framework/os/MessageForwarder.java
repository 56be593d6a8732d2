/*
 * Wraps one MessageListener so push data reaches it through MessageDispatcher: postMessage packs
 * the port and text into a Hashtable and posts it to this handler, and handle unpacks them and
 * calls onMessage.
 */
package com.lanretec.framework.os;

import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;

import java.util.Hashtable;

class MessageForwarder extends MessageHandler {
	MessageListener listener;
	
	public MessageForwarder(MessageListener messageListener) {
			listener = messageListener;
	}
	
	@Override
	public void destroy() {
		MessageDispatcher.cancel(this);
	}
	
	public void postMessage(int port, String message) {
		Hashtable msg = new Hashtable();
		msg.put("port", new Integer(port));
		msg.put("message", message);
		MessageDispatcher.post(this, msg);
	}
	@Override
	public void handle(Object message) {
			Hashtable msg = (Hashtable)message;
			// The keys "port" and "message" must match those written by postMessage.
			int port = ((Integer)msg.get("port")).intValue();
			String data = (String)msg.get("message");
			listener.onMessage(port, data);
		
	}
}
