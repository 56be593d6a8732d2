/*
 * Exposes a prebuilt vector of list rows as an item source; rows are cast on return, so the vector
 * must hold only ListRow objects.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;

import java.util.Vector;

class PageListAdapter implements ItemSource {
  final AppSell app;
  final Vector rows;
  PageListAdapter(AppSell app_, Vector rows_) {
    app = app_;
    rows = rows_;
  }
  public int size() {
    return rows.size();
  }
  public com.lanretec.framework.ui.layout.ListRow getItem(int location) {
    return (com.lanretec.framework.ui.layout.ListRow) rows.elementAt(location);
  }
}
