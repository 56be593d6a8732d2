/*
 * Handles the subscribe dialog opened by SubscribePromptListener: logs a cancel for index 1 and
 * returns true for every index, with no follow-up action.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class SubscribePromptCancelListener extends ItemHandler {
	SubscribePromptCancelListener(SubscribePromptListener parent) {
   	this.parent = parent;
   }
   final SubscribePromptListener parent;

   @Override
   final public boolean onAction(int index, Object data) {
      if (index == 1)
         parent.screen.appModel.logEvent("subscribe popup canceled", 1);

      return true;
   }
}
