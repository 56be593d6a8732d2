/*
 * Pairs a list row, built from the given strings with a null first argument, with a label that
 * TextViewOptionsHandler appends to its prefix to name commands.
 */
package com.lanretec.framework.ui.layout;

public class TextViewEntry {
    
    final LayoutTextViewItem owner;
    
    ListRow item;
    String label;

    TextViewEntry(LayoutTextViewItem owner, String[] args, String label) {
        this.owner = owner;
        item = new ListRow(null, args);
        this.label = label;
    }
    
}
