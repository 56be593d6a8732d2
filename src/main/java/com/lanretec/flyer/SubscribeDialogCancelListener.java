/*
 * Handles the subscribe dialog opened by SubscribeDialogListener. It logs a cancel only for index
 * 1. For every index it runs the parent's onDismiss, if set, and returns true.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class SubscribeDialogCancelListener extends ItemHandler {

   SubscribeDialogCancelListener(SubscribeDialogListener parent) {
   	this.parent = parent;
   }

   final SubscribeDialogListener parent;

   @Override
	final public boolean onAction(int index, Object data) {
      if (index == 1)
         parent.screen.appModel.logEvent("subscribe popup canceled", 1);

      if (parent.onDismiss != null)
         parent.onDismiss.run();

      return true;
   }
}
