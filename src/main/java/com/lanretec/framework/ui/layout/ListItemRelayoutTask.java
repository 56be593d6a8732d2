/*
 * Re-lays out a list item: it prepares the owner's layout, rebuilds and then lays out the rows,
 * and requests a redraw last.
 */
package com.lanretec.framework.ui.layout;

class ListItemRelayoutTask implements Runnable {
    final LayoutListItem item;
    ListItemRelayoutTask(LayoutListItem owner) {
        item = owner;
    }
    @Override
    public void run() {
        item.owner.prepareLayout();
        item.rebuildRows();
        item.layoutRows();
        item.owner.invalidate();
    }
}
