/*
 * Runnable posted by ClickHandler on stage 2 that clears the list item's highlight by setting it
 * to -1.
 */
package com.lanretec.framework.ui.layout;

class ClickHandlerTask implements Runnable {
    final ClickHandler owner;

    ClickHandlerTask(ClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.setHighlight(-1);
    }

}
