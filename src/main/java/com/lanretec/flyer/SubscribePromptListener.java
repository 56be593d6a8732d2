/*
 * Opens the subscribe dialog only for index 0, with SubscribePromptCancelListener as its handler;
 * other indexes do nothing, and true is always returned.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class SubscribePromptListener extends ItemHandler {
   @Override
   final public boolean onAction(int index, Object obj) {
      if (index == 0)
         screen.showSubscribeDialog(new SubscribePromptCancelListener(this));

      return true;
   }

   SubscribePromptListener(AppSell screen) {
   	this.screen = screen;
   }
   final AppSell screen;
}
