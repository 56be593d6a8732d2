/*
 * Exposes a Vector of ListEntry objects to a list as an ItemSource. It reads size and items
 * straight from the vector, so later changes show on the next read. getItem casts each element, so
 * the vector must hold only ListEntry values.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.ListEntry;

import java.util.Vector;

class EntryListAdapter implements ItemSource {
   final Vector entries;
   EntryListAdapter(AppSell screen, Vector entries) {
   	this.screen = screen;
      this.entries = entries;
   }

   final AppSell screen;

   @Override
	public int size() {
      return this.entries.size();
   }

   @Override
	public ListEntry getItem(int index) {
      return (ListEntry)this.entries.elementAt(index);
   }
}
