/*
 * Shows the screen holding dialogLayout over the current one. Input to the current screen is
 * turned off, then the dialog screen is shown and faded to 255 over 250 ms.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowDialogTask3 implements Runnable {
	final AppSell screen;
	ShowDialogTask3(AppSell screen) {this.screen = screen;}
	@Override
	public void run() {
		GestureDisplay.instance().getCurrentScreen().setInteractive(false);
		GestureDisplay.instance().showScreen(this.screen.dialogLayout.getScreen(), true);
		// start transparent and fade the dialog in
		this.screen.dialogLayout.setAlpha(0);
		GestureDisplay.instance().getCurrentScreen().fadeTo("dialog", 255, 250L);
	}
}
