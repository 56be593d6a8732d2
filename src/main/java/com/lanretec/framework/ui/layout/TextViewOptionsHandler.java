/*
 * Turns an "options" command of type 3 into a command for the text view's handler, named by the
 * prefix plus the label of the selected entry.
 */
package com.lanretec.framework.ui.layout;

import java.util.Vector;

class TextViewOptionsHandler extends InputHandler {
    final LayoutTextViewItem owner;
    final LayoutListItem list;
    final Vector entries;
    final String prefix;
    TextViewOptionsHandler(LayoutTextViewItem item, LayoutListItem activeList, Vector data, String eventPrefix) {
        owner = item;
        list = activeList;
        entries = data;
        prefix = eventPrefix;
    }
    @Override
    public boolean onCommand(final String command, final int type) {
        if(type == 3) {
            if(command.equals("options")) {
                int selected = list.getSelectedIndex();
                // With no selection, the command falls through to the base handler. With a
                // selection, prefix "opt_" and label "copy" send "opt_copy".
                if(selected != -1) {
                    TextViewEntry entry =
                            (TextViewEntry) entries.elementAt(selected);
                    owner.handler.onCommand(prefix + entry.label, type);
                    return true;
                }
            }
        }
        return super.onCommand(command, type);
    }
}
