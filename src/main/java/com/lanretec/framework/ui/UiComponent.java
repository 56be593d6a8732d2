package com.lanretec.framework.ui;

/**
 * The system notifications of the app and the listener told when one is opened.
 */
public abstract class UiComponent {
	public static final String DEFAULT_SOUND = "default";
	public static final String NO_SOUND = "none";

	private NotificationListener listener;

	protected abstract void showNotification(NotificationData notification);

	protected abstract void cancelNotification(NotificationData notification);

	/**
	 * Shows a system notification, replacing the one with the same tag.
	 */
	public void postNotification(NotificationData notification) {
		showNotification(notification);
	}

	/**
	 * Removes the system notification with the notification's tag.
	 */
	public void removeNotification(NotificationData notification) {
		cancelNotification(notification);
	}

	/**
	 * Called when the user cleared the notifications.
	 * 
	 * @param resetBadge true to set the launcher badge back to zero
	 */
	public void clearNotifications(boolean resetBadge) {
		if (resetBadge) {
			NotificationData badge = new NotificationData();
			badge.tag = "BADGE";
			// A BADGE notification with badgeCount left at 0 resets the launcher badge; its other
			// fields stay null.
			showNotification(badge);
		}
	}

	public void setNotificationListener(NotificationListener listener) {
		// One listener only; setting another replaces it and null removes it.
		this.listener = listener;
	}

	public NotificationListener getNotificationListener() {
		return listener;
	}
}
