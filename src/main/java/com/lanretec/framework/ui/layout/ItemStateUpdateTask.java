/*
 * Listener that acts only while the list has a selection (selectedIndex >= 0). It dispatches state
 * 5 for the current itemIndex and falls back to state 4 when that dispatch returns false.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class ItemStateUpdateTask implements ValueListener {
    final LayoutListExItem owner;

    ItemStateUpdateTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {
        if (owner.selectedIndex >= 0) {
            if (!owner.itemState.dispatch(owner.itemIndex, 5)) {
                owner.itemState.dispatch(owner.itemIndex, 4);
            }
        }
    }

}
