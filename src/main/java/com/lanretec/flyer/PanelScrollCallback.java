/*
 * Moves the branch, flyer and, when present, chat lists together. A value of true animates each
 * list to 0,0 over 500. A value of false moves each list down by the toolbar height plus that
 * list's own height.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class PanelScrollCallback implements ValueListener {

    final MainScreen screen;

    PanelScrollCallback(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onValue(Object value) {
        if ((Boolean) value) {
            screen.branchList.animateTo(0, 0, 500);
            screen.flyerList.animateTo(0, 0, 500);
            
            if (screen.chatList != null) {
                screen.chatList.animateTo(0, 0, 500);
            }
        } else {
            // Example: with a toolbar height of 56 and a list height of 400, the target y is 456.
            screen.branchList.animateTo(0, screen.toolbar.getHeight() + screen.branchList.getHeight(), 500);
            screen.flyerList.animateTo(0, screen.toolbar.getHeight() + screen.flyerList.getHeight(), 500);
            
            if (screen.chatList != null) {
                screen.chatList.animateTo(0, screen.toolbar.getHeight() + screen.chatList.getHeight(), 500);
            }
        }
    }
}
