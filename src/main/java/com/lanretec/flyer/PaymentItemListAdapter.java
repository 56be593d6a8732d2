/*
 * Lists one payment option's sub-vector, labelling each entry with its toString and putting a
 * check glyph in the first text slot of the owner popup's selected index.
 */
package com.lanretec.flyer;

import java.util.Vector;

class PaymentItemListAdapter implements com.lanretec.framework.ui.layout.ItemSource {
  final PaymentPopup owner;
  final Vector items;
  com.lanretec.framework.ui.layout.ListRow row;
  PaymentItemListAdapter(PaymentPopup popup, Vector items_) {
    owner = popup;
    items = items_;
    row = new com.lanretec.framework.ui.layout.ListRow(null, new String[2]);
  }
  public int size() {
    return items.size();
  }
  public com.lanretec.framework.ui.layout.ListRow getItem(int location) {
    // The row object is reused, so the glyph is reset to null for every unselected position.
    row.texts[0] = owner.selectedItemIndex == location ? "\uf00c" : null;
    row.texts[1] = items.elementAt(location).toString();
    return row;
  }
}
