/*
 * Handles an Integer result. A value of -1 deactivates the owner, a value equal to the current
 * selectedIndex refreshes the selection, and any other value is ignored.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class SelectionResultTask implements ValueListener {
    final LayoutListExItem owner;

    SelectionResultTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {

        // data must be a non-null Integer; anything else fails on the cast or when unboxing.
        int x = (Integer) data;

        if (x == -1) {
            owner.setActive(false);
        } else if (x == owner.selectedIndex) {
            owner.refreshSelection();
        }
    }
}
