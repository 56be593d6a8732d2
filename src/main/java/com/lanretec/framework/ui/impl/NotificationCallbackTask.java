/*
 * Runnable that hands notification callback data to the owner's notification listener, if one is
 * set when it runs.
 */
package com.lanretec.framework.ui.impl;

class NotificationCallbackTask implements Runnable {
	final NotificationHandlerImpl owner;
	final String message;
	
	NotificationCallbackTask(NotificationHandlerImpl owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public void run() {
		if (owner.getNotificationListener() != null) {
			owner.getNotificationListener().onNotificationOpened(message);
		}
	}
}
