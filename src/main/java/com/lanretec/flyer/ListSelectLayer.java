/*
 * Handles a list-picking dialog. "cancel" sends action 1 to the callback, and a list selection
 * sends action 0 with the chosen element of items. The dialog is dismissed only when the callback
 * returns true and panel is still the active dialog. If the callback rejects a pick, the row is
 * redrawn and the dialog stays open.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.UiElement;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;

import java.util.Vector;

class ListSelectLayer extends InputHandler {
   final LayoutListExItem list;
   final ItemHandler callback;
   final Vector items;
   final LayoutContainerItem panel;
   final UiElement mode;
   final Object selectedValue;
   final AppSell screen;
   ListSelectLayer(AppSell screen, LayoutListExItem list, ItemHandler callback, Vector items, LayoutContainerItem panel, UiElement mode, Object selectedValue) {
      this.screen = screen;
      this.list = list;
      this.callback = callback;
      this.items = items;
      this.panel = panel;
      this.mode = mode;
      this.selectedValue = selectedValue;
   }

   @Override
	public boolean onCommand(String method, int type) {
      switch(type) {
      case 2:
         if(method.equals("cancel")) {
            if(this.callback.onAction(1, (Object)null) && this.screen.dialogLayout == this.panel) {
               this.screen.dismissDialog(true);
            }

            return true;
         }
         break;
      case 4:
         if(method.equals("list")) {
            int selIdx = this.list.getSelectedIndex();
            // A negative index means no row is selected, so nothing is reported.
            if(selIdx >= 0) {
               if(this.callback.onAction(0, this.items.elementAt(selIdx))) {
                  if(this.screen.dialogLayout == this.panel) {
                     // The dismiss flag is true only when mode and selectedValue are the very
                     // objects the screen still reports for its dialog, compared by identity.
                     this.screen.dismissDialog(this.mode == this.screen.getDialogElement() && this.selectedValue == this.screen.getDialogValue());
                  }

                  return true;
               }

               // The rejected row is redrawn so its shown state matches again.
               this.list.refreshItem(selIdx);
            }

            return true;
         }
      }

      return super.onCommand(method, type);
   }
}
