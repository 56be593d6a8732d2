/*
 * Responds to a prompt. Index 0 opens the subscribe dialog with a SubscribeDialogCancelListener
 * that later runs onDismiss. Any other index runs onDismiss right away, so either path ends in
 * onDismiss when it is set.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class SubscribeDialogListener extends ItemHandler {
   @Override
   final public boolean onAction(int index, Object obj) {
      if (index == 0) {
         screen.showSubscribeDialog(new SubscribeDialogCancelListener(this));
         return true;
      } else {
         if (onDismiss != null)
            onDismiss.run();

         return true;
      }
   }

   SubscribeDialogListener(AppSell screen, Runnable onDismiss) {
   	this.screen = screen;
   	this.onDismiss = onDismiss;
   }
   final AppSell screen;
   final Runnable onDismiss;
}
