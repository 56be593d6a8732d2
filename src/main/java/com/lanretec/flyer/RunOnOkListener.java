/*
 * Dialog handler that runs onOk only for action index 0 and returns true for every index.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class RunOnOkListener extends ItemHandler {
   RunOnOkListener(AppSell screen, Runnable onOk) {
   	this.screen = screen;
   	this.onOk = onOk;
   }
   final AppSell screen;
   final Runnable onOk;

   @Override
   final public boolean onAction(int index, Object obj) {
      if (index == 0)
         onOk.run();

      return true;
   }
}
