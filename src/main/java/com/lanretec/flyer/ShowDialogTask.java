/*
 * Brings the app's dialog on screen. The screen currently shown is disabled and the dialog's
 * screen is shown. Focus goes to the dialog's first item, and a "dialog" fade is added to the
 * screen that is current after the switch.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowDialogTask implements Runnable {
	final AppSell app;
	
	ShowDialogTask(AppSell app) {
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
