/*
 * Marks every selectionItems entry from rangeStart to rangeEnd, both ends included, as selected.
 * It then invalidates the active drawer so it redraws, which requires activeDrawerItem to be
 * non-null.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ValueListener;

class RangeSelectTask implements ValueListener {
    final LayoutListExItem owner;

    RangeSelectTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(Object data) {
        // When rangeStart > rangeEnd nothing is selected, but the drawer is still invalidated.
        for (int k = owner.rangeStart; k <= owner.rangeEnd; k++) {
            LayoutListExItem.setItemSelected(owner, owner.selectionItems[k], true);
        }
        owner.activeDrawerItem.invalidate();
    }

}
