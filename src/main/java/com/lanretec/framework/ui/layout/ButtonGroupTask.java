/*
 * Keeps a group of buttons in step: on a type-3 command, every other button in the shared vector
 * takes the state of the current button.
 */
package com.lanretec.framework.ui.layout;

import java.util.Enumeration;
import java.util.Vector;

class ButtonGroupTask extends InputHandler {
    final LayoutRichTextItem richText;
    final Vector items;
    final LayoutButtonItem button;
    final String value;
    ButtonGroupTask(LayoutRichTextItem owner, Vector currentItems, LayoutButtonItem current, String selectedValue) {
        richText = owner;
        items = currentItems;
        button = current;
        value = selectedValue;
    }
    @Override
    public boolean onCommand(String command, int type) {
        switch (type) {
            case 3: {
                for (Enumeration e = items.elements(); e.hasMoreElements();) {
                    LayoutButtonItem myItem = (LayoutButtonItem) e
                            .nextElement();
                    // Buttons already in that state are left alone. Each changed button ends up
                    // with the selected value as its event id, whatever id it had before.
                    if (myItem != button
                            && myItem.getState() != button.getState()) {
                        // the event id is cleared so that syncing the state fires no event
                        myItem.setEventId((String) null);
                        myItem.setState(button.getState());
                        myItem.setEventId(value);
                    }
                }
            }
            default:
        }
        // Returns false in every case, so the command is never reported as handled.
        return false;
    }
}
