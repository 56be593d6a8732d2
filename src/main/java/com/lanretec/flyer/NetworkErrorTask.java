/*
 * Shows the network error dialog with a single OK button and a listener that does nothing.
 */
package com.lanretec.flyer;

class NetworkErrorTask implements Runnable {
	final AppSell screen;
	NetworkErrorTask(AppSell screen) {this.screen = screen;}
	@Override
	public void run() {
		this.screen.showQueryDialogWithValue("!TXT_NETWORK_ERROR", "!TXT_OK", null, null, new NoOpDialogListener(this));
	}
}
