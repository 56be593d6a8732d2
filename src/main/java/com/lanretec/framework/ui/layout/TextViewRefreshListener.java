/*
 * On any value, refreshes the text view item; the value passed in is ignored.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class TextViewRefreshListener implements ValueListener {
    private final LayoutTextViewItem item;
    TextViewRefreshListener(LayoutTextViewItem item) {
        this.item = item;
    }
    @Override
    public void onValue(Object param) {
        item.refresh();
    }
}
