package com.lanretec.framework.ui.layout;

/**
 * Runnable that clears a pending focus reset and drops the list selection.
 */
class ListItemFocusResetTask implements Runnable {
    final LayoutListItem item;
    ListItemFocusResetTask(LayoutListItem owner) {
        item = owner;
    }
    @Override
    public void run() {
        item.focusResetPending = false;
        // With flag 0x400000 set, the selection is kept and only the pending marker is cleared.
        if((item.flags & 0x400000) == 0) {
            item.setSelectedIndex(-1);
        }
    }
}
