package com.lanretec.flyer;

/**
 * Once the feed is loaded (result 0), opens the flyer of the notification, whose id is at index 1
 * of its parts.
 */
class FlyerNotificationCallback implements ResultCallback {
	final AppSell screen;
	final String[] parts;
	FlyerNotificationCallback(AppSell screen, String[] parts) { this.screen = screen; this.parts = parts; }

	@Override
	public void onResult(int result) {
		// parts needs at least two entries; a failed feed load opens nothing.
		if (result == 0) this.screen.allChatScreen.open(this.parts[1]);
	}
}
