/*
 * Listener that dispatches state 3 for the owner's current itemIndex, but only when the owner's
 * items collection exists and is not empty.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class OpenItemTask implements ValueListener {
    final LayoutListExItem owner;

    OpenItemTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {
        if (owner.items != null && owner.items.size() > 0) {
            owner.itemState.dispatch(owner.itemIndex,
                    3);
        }
    }
}
