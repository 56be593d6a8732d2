/*
 * On any value, focuses the text edit item's editor, ignoring the value, exactly as
 * TextEditFocusListener does.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class TextEditShowListener implements ValueListener {
    private final LayoutTextEditItem item;
    TextEditShowListener(LayoutTextEditItem item) {
        this.item = item;
    }
    @Override
    public void onValue(Object param) {
        item.editor.setFocused(true);
    }
}
