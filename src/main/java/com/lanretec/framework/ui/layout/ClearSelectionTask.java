/*
 * Runnable that, when run, deactivates its owning list item by calling setActive(false) on it.
 */
package com.lanretec.framework.ui.layout;

class ClearSelectionTask implements Runnable {
    final LayoutListExItem owner;

    ClearSelectionTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setActive(false);
    }

}
