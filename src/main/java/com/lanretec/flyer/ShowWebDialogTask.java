/*
 * Puts the screen's current dialog layout on display. It hides the overlay, shows the dialog root
 * and sets the dialog to alpha 0. It then fades the overlay toward "dialog" at 255 over 250.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowWebDialogTask implements Runnable {
   final AppSell screen;

   ShowWebDialogTask(AppSell screen) {
   	this.screen = screen;
   }

   @Override
	public void run() {
      GestureDisplay.instance().getOverlay().setVisible(false);
      GestureDisplay.instance().showScreen(screen.dialogLayout.getRoot(), true);
      screen.dialogLayout.setAlpha(0);
      GestureDisplay.instance().getOverlay().fadeTo("dialog", 255, 250L);
   }
}
