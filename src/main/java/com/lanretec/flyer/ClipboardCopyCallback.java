package com.lanretec.flyer;

/**
 * On result 0, opens the message at index 1 of expectedStrings.
 */
class ClipboardCopyCallback implements ResultCallback {
	final AppSell screen;
	final String[] expectedStrings;
	ClipboardCopyCallback(AppSell screen, String[] expectedStrings) { this.screen = screen; this.expectedStrings = expectedStrings; }

	@Override
	public void onResult(int result) {
		if (result == 0) this.screen.allChatScreen.open(this.expectedStrings[1]);
	}
}
