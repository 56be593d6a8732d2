/*
 * Shows the wait layout: starts its animation, turns off input to the current screen, and fades
 * the wait screen in from alpha 0 over 250 ms.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class ShowWaitTask implements Runnable {
	final AppSell screen;
	final LayoutContainerItem waitDialog;
	ShowWaitTask(AppSell screen, LayoutContainerItem waitDialog) { this.screen = screen; this.waitDialog = waitDialog; }

	@Override
	public void run() {
		// If screen.waitLayout is no longer the layout this task was created for, nothing is
		// shown.
		if (this.waitDialog == this.screen.waitLayout) {
			((LayoutAnimationItem) this.screen.waitLayout.findItem("wait_anim")).start();
			GestureDisplay.instance().getCurrentScreen().setInteractive(false);
			GestureDisplay.instance().showScreen(this.screen.waitLayout.getScreen(), true);
			this.screen.waitLayout.setAlpha(0);
			GestureDisplay.instance().getCurrentScreen().fadeTo("wait", 255, 250L);
		}
	}
}
