/*
 * Clears the active drawer and animates the scroller over 500 ms. The target is the scroll bounds'
 * maximum offset for a horizontal list and the minimum offset otherwise.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class ResetDrawerTask implements ValueListener {
    final LayoutListExItem owner;

    ResetDrawerTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {
        owner.activeDrawerItem = null;
        owner.scroller.animateTo(0,
                (owner.horizontal ? owner.scrollBounds.maxOffset()
                        : owner.scrollBounds.minOffset()), 500L);
    }

}
