/*
 * Handles the opening-hours dialog. Positive and negative taps send action 0 or 1 to the callback
 * and close the dialog when allowed. add_hours, save_hours, cancel_hours and del_hours run a popup
 * with day and time rollers and edit the shared hours vector. Saving turns roller positions into a
 * TimeWindow and appends it. The popup fades in or out with one of the Hours*RefreshTask runnables
 * passed to the animation.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutRollerItem;

import java.util.Objects;
import java.util.Vector;

class OpeningHoursLayer extends InputHandler {
   final String positiveAction;
   final String negativeAction;
   final ItemHandler callback;
   final LayoutContainerItem panel;
   final LayoutListExItem hoursList;
   final Vector hours;
   final LayoutRollerItem fromDay;
   final LayoutRollerItem toDay;
   final LayoutRollerItem fromTime;
   final LayoutRollerItem toTime;
   final LayoutContainerItem popup;
   final AppSell screen;
   OpeningHoursLayer(AppSell screen, String positiveAction, String negativeAction, ItemHandler callback, LayoutContainerItem panel, LayoutListExItem hoursList, Vector hours, LayoutRollerItem fromDay, LayoutRollerItem toDay, LayoutRollerItem fromTime, LayoutRollerItem toTime, LayoutContainerItem popup) {
   	this.screen = screen;
   	this.positiveAction = positiveAction;
   	this.negativeAction = negativeAction;
   	this.callback = callback;
   	this.panel = panel;
   	this.hoursList = hoursList;
   	this.hours = hours;
   	this.fromDay = fromDay;
   	this.toDay = toDay;
   	this.fromTime = fromTime;
   	this.toTime = toTime;
   	this.popup = popup;
   }

   @Override
	public boolean onCommand(String method, int type) {
      switch(type) {
      case 2:
         // The block is skipped, reaching the action-0 path below, for "positive" when
         // positiveAction is set and also for "negative" when negativeAction is null.
         if((this.positiveAction == null || !method.equals("positive")) && (this.negativeAction != null || !method.equals("negative"))) {
            // With negativeAction set, "negative" sends action 1, and the dialog closes only if
            // there is no callback or it returns true, and panel is still shown.
            if(this.negativeAction != null && method.equals("negative")) {
               if((this.callback == null || this.callback.onAction(1, (Object)null)) && this.screen.dialogLayout == this.panel) {
                  this.screen.dismissDialog(true);
               }

               return true;
            }

            if(method.equals("del_hours")) {
               int selIdx = this.hoursList.getSelectedIndex();
               // The add row at index hours.size() cannot be deleted.
               if(selIdx < this.hours.size()) {
                  this.hours.removeElementAt(selIdx);
                  this.hoursList.refresh();
               }

               return true;
            }

            if(method.equals("add_hours")) {
               // Before the popup fades in to alpha 255, both day rollers reset to 0 and both time
               // rollers reset to midday.
               this.fromDay.setValue(0, false);
               this.toDay.setValue(0, false);
               // 48 quarter hours on the time rollers is 12:00.
               this.fromTime.setValue(48, false);
               this.toTime.setValue(48, false);
               this.popup.startAnimation(new FadeAnimation(System.currentTimeMillis(), 250L, 255, null, new HoursAddRefreshTask(this)));
               // The add row is redrawn and scrolled into view now, and redrawn again by
               // HoursAddRefreshTask.
               this.hoursList.refreshItem(this.hours.size());
               this.hoursList.ensureVisible(this.hours.size());
               return true;
            }

            if(method.equals("save_hours")) {
               int fromDow = this.fromDay.getValue();
               int toDow = this.toDay.getValue();
               // the time rollers count quarter hours
               int fh = this.fromTime.getValue() / 4;
               // Example: roller value 37 gives hour 37 / 4 = 9 and minute (37 % 4) * 15 = 15.
               int fm = this.fromTime.getValue() % 4 * 15;
               int th = this.toTime.getValue() / 4;
               int tm = this.toTime.getValue() % 4 * 15;
               // The TimeWindow constructor takes both hours before both minutes.
               TimeWindow newW = new TimeWindow(Objects.requireNonNull(this.screen.appModel), fromDow, toDow, fh, th, fm, tm);
               // New windows go at the end, just before the add row.
               this.hours.addElement(newW);
               this.hoursList.refresh();
               this.popup.startAnimation(new FadeAnimation(System.currentTimeMillis(), 250L, 0, null, new HoursSaveRefreshTask(this)));
               return true;
            }

            if(method.equals("cancel_hours")) {
               this.popup.startAnimation(new FadeAnimation(System.currentTimeMillis(), 250L, 0, null, new HoursCancelRefreshTask(this)));
               return true;
            }
            // Unmatched taps leave the switch and go to super.onCommand.
            break;
         }

         // Action 0 path: the dialog closes if there is no callback or it returns true, and panel
         // is still the active dialog.
         if((this.callback == null || this.callback.onAction(0, (Object)null)) && this.screen.dialogLayout == this.panel) {
            this.screen.dismissDialog(true);
         }

         return true;
      }

      return super.onCommand(method, type);
   }
}
