/*
 * Performs the same steps as ShowDialogTask: it disables the current screen and shows the dialog's
 * screen. It then focuses the dialog's first item and adds a "dialog" fade to the screen now
 * current.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowSummaryDialogTask implements Runnable {
	final AppSell app;
	
	ShowSummaryDialogTask(AppSell app) {
		this.app = app;
	}
	
	@Override
    public void run() {
		GestureDisplay.instance().getCurrentScreen().setEnabled(false);
		GestureDisplay.instance().showScreen(app.dialogLayout.getScreen(), true);
		app.dialogLayout.setFocusIndex(0);
		
		FadeAnimation fade = new FadeAnimation(250, 255);
		GestureDisplay.instance().getCurrentScreen().addAnimation("dialog", fade);
    }
}
