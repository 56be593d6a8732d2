/*
 * Shows the screen's dialog layout through GestureDisplay. The dialog starts at alpha 0 while the
 * overlay fades toward "dialog" at 255 over 250. It then places popup at the requested point,
 * moved left or up as needed so it fits within the dialog's width and height.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class PositionDialogTask implements Runnable {
   final LayoutContainerItem popup;
   
   PositionDialogTask(AppSell screen, int x, int y, LayoutContainerItem popup) {
   	this.screen = screen;
   	this.posX = x;
   	this.posY = y;
   	this.popup = popup;
      
   }
   final AppSell screen;
   final int posX;
   final int posY;

   @Override
   public void run() {
      GestureDisplay.instance().getOverlay().setVisible(false);
      GestureDisplay.instance().showScreen(this.screen.dialogLayout.getRoot(), true);
      this.screen.dialogLayout.setAlpha(0);
      GestureDisplay.instance().getOverlay().fadeTo("dialog", 255, 250L);
      int x = this.posX;
      int y = this.posY;
      // keep the popup inside the dialog bounds
      if(x + this.popup.getWidth() > this.screen.dialogLayout.getWidth()) {
         // Example: x 300, popup width 200 and dialog width 480 give 500 > 480, so x becomes 280.
         x = this.screen.dialogLayout.getWidth() - this.popup.getWidth();
      }

      if(y + this.popup.getHeight() > this.screen.dialogLayout.getHeight()) {
         y = this.screen.dialogLayout.getHeight() - this.popup.getHeight();
      }

      this.popup.setPosition(x, y);
   }
}
