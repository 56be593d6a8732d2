package com.lanretec.framework.ui;

/**
 * One system notification. The tag "BADGE" only sets the launcher badge.
 */
public class NotificationData {
	/** Identifies the notification; a new one with the same tag replaces it */
	public String tag;
	public String title;
	public String text;
	/** Drawable names */
	public String smallIcon;
	public String largeIcon;
	/** A raw sound file such as "ping.mp3", or UiComponent.DEFAULT_SOUND or NO_SOUND */
	public String sound;
	/**
	 * Defaults to 0; clearNotifications relies on that to reset the badge.
	 */
	public int badgeCount;
	/** Handed to the NotificationListener when the notification is opened */
	public String callbackData;
	/** Also hands the callback data over at once when the app is in the foreground */
	public boolean deliverIfActive;
}
