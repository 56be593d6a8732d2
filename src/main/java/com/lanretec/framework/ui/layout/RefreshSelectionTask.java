/*
 * Listener that ignores its argument and passes the owner's current selectedIndex back to
 * selectItem, re-applying the existing selection.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class RefreshSelectionTask implements ValueListener {
    final LayoutListExItem owner;

    RefreshSelectionTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {
        owner.selectItem(owner.selectedIndex);
    }

}
