/*
 * On any value, focuses the text edit item's editor; the value passed in is ignored.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class TextEditFocusListener implements ValueListener {
    private final LayoutTextEditItem item;
    TextEditFocusListener(LayoutTextEditItem item) {
        this.item = item;
    }
    @Override
    public void onValue(Object param) {
        item.editor.setFocused(true);
    }
}
