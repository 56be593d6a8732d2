package com.lanretec.framework.ui;

/**
 * Told on the UI thread when the user opens a notification.
 */
public interface NotificationListener {
	/**
	 * @param callbackData the notification's callback data ("TYPE|id|text")
	 */
	void onNotificationOpened(String callbackData);
}
