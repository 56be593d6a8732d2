/*
 * Runnable that deactivates its owning list item with setActive(false) when run.
 */
package com.lanretec.framework.ui.layout;

class DeselectTask implements Runnable {
    final LayoutListExItem owner;

    DeselectTask(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setActive(false);
    }

}
