/*
 * Base for the platform push service: it keeps port subscriptions and a FIFO queue of registration
 * requests, and turns both into work posted through MessageDispatcher. Only the queue's head is in
 * progress: a subclass's startRegistration begins it, and completeRegistration or failRegistration
 * removes it, posts the outcome and starts the next. deliverPush posts incoming pushes to this
 * handler, whose handle method answers callbacks and fans pushes out to matching subscriptions.
 * Subscriptions are guarded by this object's monitor, the queue by its own lock.
 */
package com.lanretec.framework.os;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.OSPushManager;
import com.lanretec.framework.util.Base64;
import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;

import java.util.Vector;

public abstract class PushManager extends MessageHandler {
	private Vector subscriptions;
	/**
	 * PendingRequest elements in arrival order; index 0 is the request being worked on or about to
	 * be.
	 */
	private Vector registrationQueue;
	
	public PushManager() {
		this.subscriptions = new Vector();
		this.registrationQueue = new Vector();
	}

	private static PushManager instance;

	/**
	 * @return the platform's push manager, made on first use
	 */
	public static synchronized PushManager getInstance() {
		// Synchronized, so concurrent first calls still create only one OSPushManager.
		if(instance == null) {
			instance = new OSPushManager();
		}
		return instance;
	}
	
	/**
	 * Joins app name, port, address, platform token, version and environment with '|', then
	 * Base64-encodes the UTF-8 bytes; returns null if encoding throws, which completeRegistration
	 * reports as a failure.
	 */
	private static String buildRegistrationToken(int port, String address, String token) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppConfig.getAppName());
		sb.append('|');
		sb.append(port);
		sb.append('|');
		
		if(AppConfig.getPlatformType() == 11) {
			sb.append("res/");
		}
		sb.append(address);
		sb.append('|');
		sb.append(token);
		
		String version = AppConfig.getVersion();
		String build = AppConfig.getBuild();
	
		// Version "2.1" with build "7" becomes "2.1_7"; an empty build leaves "2.1"; a null or
		// empty version gives an empty field even when a build exists.
		if(version == null || version.length() <= 0) {
			version = "";
		}
		else if(build != null && build.length() > 0) {
			version = version + "_" + build;
		}
		
		sb.append('|');
		sb.append(version);
	
		// A missing or non-numeric value leaves the environment field at 0.
		String env = AppConfig.getProperty("PUSH_NOTOFICATION_ENVIRONMENT");
		int envValue = 0;
		if(env != null) {
			try {
				envValue = Integer.valueOf(env);
			}
			catch(Exception ex) {

			}
		}
		sb.append('|');
		sb.append(envValue);
		
		String result = sb.toString();

		Base64 b64 = new Base64();
		try {
			return new String(b64.encode(result.getBytes("UTF-8"), false));
		}
		catch(Exception e) {
			Logger.getInstance().writeLog(1, "FW_RM_NOT", e);
			return null;
		}
	}
	
	/**
	 * The started flag stops a head request from being started twice, since this runs both on
	 * enqueue and after each head finishes; startRegistration runs while the queue lock is held.
	 */
	private void processNextRegistration() {
		synchronized(registrationQueue) {
			if(registrationQueue.size() > 0) {
				PendingRequest pr = (PendingRequest)registrationQueue.elementAt(0);
				if(!pr.started) {
					pr.started = true;
					startRegistration();	
				}
			}
		}
	}
	
	@Override
	public void destroy() {
		MessageDispatcher.cancel(this);
	}
	
	/**
	 * A listener is added at most once per port, compared by identity; the same listener on two
	 * ports gets two subscriptions, each with its own forwarder.
	 */
	public synchronized void addListener(int port, MessageListener messageListener) {
		boolean found = false;
		for(int i = 0; i < subscriptions.size(); i++) {
			PortSubscription tmp = (PortSubscription)subscriptions.elementAt(i);
			if(tmp.port == port && tmp.forwarder.listener == messageListener) {
				found = true;
				break;
			}
		}
		if(!found) {
			PortSubscription sub = new PortSubscription(new MessageForwarder(messageListener), port);
			subscriptions.addElement(sub);	
		}
	}
	
	/**
	 * Nothing is delivered here; the push is posted to this handler, so listeners are reached from
	 * handle.
	 */
	public void deliverPush(int port, String message) {
	    PushMessage pushMsg = new PushMessage();
	    pushMsg.port = port;
	    pushMsg.message = message;
	    // incoming push message
	    pushMsg.type = 2;
	    
	    Logger.getInstance().logFormatted(2, "FW_RM_NOT", "Received push message: '{0}' to port {1}",
	                    new Object[] { message, new Integer(port) });
	    MessageDispatcher.post(this, pushMsg);
	}

	public void enqueueRegistration(int port, String address, RegistrationCallback registrationCallback) {
		synchronized(registrationQueue) {
			registrationQueue.addElement(new PendingRequest(port, address, new AddressCallback(registrationCallback)));
		}
		processNextRegistration();
	}
	
	/**
	 * Types 0 and 1 answer the request's callback with success plus the token or with failure;
	 * type 2 forwards the text to every subscription on the push's port; other types are ignored.
	 */
	@Override
	public synchronized void handle(Object message) {
		if(message != null && message instanceof PushMessage) {
			PushMessage push = (PushMessage)message;
			switch(push.type) {
				case 0: // registration succeeded
				    if(push.callback != null) {
					push.callback.reply(true, push.message);
				    }
				    break;
				case 1: // registration failed
					if(push.callback != null) {
						push.callback.reply(false, null);							
					}
					
					break;

				case 2: // incoming push message
					for(int i = 0; i < subscriptions.size(); i++) {
						PortSubscription sub = (PortSubscription)subscriptions.elementAt(i);
						if(sub.port == push.port ) {
							sub.forwarder.postMessage(push.port, push.message);
						}
					}
					break;
			}
		}
	}

    public abstract void  start();

    public boolean isPushSupported() {
	return true;
    }
	
	/**
	 * Drops every queued request, including one already started, without replying to its callback,
	 * then lets the subclass reset.
	 */
	public void reset() {
		synchronized(registrationQueue) {
			registrationQueue.removeAllElements();	
		}
		onReset();
	}
	
	protected abstract void startRegistration();
	
	protected abstract void onReset();
	
	/**
	 * Pairs the platform token with the head request, removes it before posting the result so
	 * processNextRegistration sees the next request as head; an empty queue makes this a no-op.
	 */
	public void completeRegistration(String token) {
		synchronized(registrationQueue) {
			if(registrationQueue.size() > 0) {
				PendingRequest pr = (PendingRequest)registrationQueue.elementAt(0);
				
	            PushMessage pushMsg = new PushMessage();
	            pushMsg.message = buildRegistrationToken(pr.port, pr.address, token);
	            if (pushMsg.message == null) {
	                    pushMsg.type = 1;
	            }
	            else {
	                    pushMsg.type = 0;
	                    Logger.getInstance().writeMessage(3, "FW_RM_NOT", "registration successful " + pushMsg.message);
	            }
	    		pushMsg.port = pr.port;
				pushMsg.callback = pr.callback;
				
				registrationQueue.removeElementAt(0);
			    MessageDispatcher.post(this, pushMsg);
			    processNextRegistration();
			}
		}
	}
	
	/**
	 * Like completeRegistration but always posts type 1, so the callback receives reply(false,
	 * null).
	 */
	public void failRegistration() {
		synchronized(registrationQueue) {
			if(registrationQueue.size() > 0) {
				PendingRequest pr = (PendingRequest)registrationQueue.elementAt(0);
				PushMessage pushMsg = new PushMessage();
	            pushMsg.type = 1;
				pushMsg.port = pr.port;
				pushMsg.callback = pr.callback;
				
				registrationQueue.removeElementAt(0);
				Logger.getInstance().writeMessage(3, "FW_RM_NOT", "registration failed");
			    MessageDispatcher.post(this, pushMsg);
			    processNextRegistration();
			}
		}
	}
}
