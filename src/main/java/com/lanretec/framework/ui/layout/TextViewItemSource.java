/*
 * Presents a vector of TextViewEntry objects as a list item source: its size is the vector's, and
 * each index yields that entry's row.
 */
package com.lanretec.framework.ui.layout;

import java.util.Vector;

class TextViewItemSource implements ItemSource {
    final LayoutTextViewItem owner;
    final Vector entries;
    TextViewItemSource(LayoutTextViewItem item, Vector data) {
        owner = item;
        entries = data;
    }
    @Override
    public int size() {
        return entries.size();
    }
    @Override
    public ListRow getItem(int index) {
        // An index outside the vector makes elementAt throw ArrayIndexOutOfBoundsException.
        return ((TextViewEntry) entries.elementAt(index)).item;
    }
}
