/*
 * Feeds the opening-hours list: one row per TimeWindow in hours plus a trailing "add_hours" row.
 * The same two ListEntry objects are reused on every call. getItem overwrites their text or icon
 * each time, so a returned entry holds its content only until the next call.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.ListEntry;
import com.lanretec.framework.util.StringUtil;

import java.util.Vector;

class OpeningHoursAdapter implements ItemSource {
   ListEntry entryLabel;
   ListEntry addLabel;
   OpeningHoursAdapter(AppSell screen, Vector hours, LayoutContainerItem hoursList) {
   	this.screen = screen;
   	this.hours = hours;
   	this.hoursList = hoursList;
   	entryLabel = new ListEntry(null, new String[1]);
      addLabel = new ListEntry(null, null, new String[1], "add_hours");
      
   }
   final AppSell screen;
   final Vector hours;
   final LayoutContainerItem hoursList;

   @Override
   public int size() {
      // One more than hours, for the add row.
      return this.hours.size() + 1;
   }

   @Override
   public ListEntry getItem(int index) {
      if(index < this.hours.size()) {
         TimeWindow timeWindow = (TimeWindow)this.hours.elementAt(index);
         int fd = timeWindow.fromDow();
         int td = timeWindow.toDow();
         int fh = timeWindow.fromHour();
         int fm = timeWindow.fromMin();
         int th = timeWindow.toHour();
         int tm = timeWindow.toMin();
         // Day numbers index screen.dayNames, and matching from and to days pick the single-day
         // message; e.g. day 0 to 0, 9:00 to 17:30 passes (dayNames[0], dayNames[0], 9, 0, 17,
         // 30).
         this.entryLabel.texts[0] = StringUtil.formatMessage(fd == td?"!TXT_OPENINGHOURS_SINGLEDAY":"!TXT_OPENINGHOURS_MULTIDAY", new Object[]{this.screen.dayNames[fd], this.screen.dayNames[td], new Integer(fh), new Integer(fm), new Integer(th), new Integer(tm)});
         return this.entryLabel;
      } else {
         // the trailing row is the "add" entry
         this.addLabel.icons[0] = this.hoursList.getChildCount() > 0?null:"\uf067";
         return this.addLabel;
      }
   }
}
