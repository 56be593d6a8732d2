/*
 * Rebuilds a text view after preparing its owner's layout, then clears the item's pendingRebuild
 * reference.
 */
package com.lanretec.framework.ui.layout;

class TextViewResetTask implements Runnable {
    final LayoutTextViewItem item;
    TextViewResetTask(LayoutTextViewItem owner) {
        item = owner;
    }
    @Override
    public void run() {
        item.owner.prepareLayout();
        item.rebuild();
        item.pendingRebuild = null;
    }
}
