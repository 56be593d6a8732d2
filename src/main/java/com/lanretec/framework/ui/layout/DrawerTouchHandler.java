/*
 * Forwards each touch to its drawer's handleTouch, along with the drawer's current touch-state id.
 * If the drawer does not consume it, the result comes from InputHandler.onTouch, which returns
 * false.
 */
package com.lanretec.framework.ui.layout;

class DrawerTouchHandler extends InputHandler {
    final LayoutDrawerItem owner;

    DrawerTouchHandler(LayoutDrawerItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(int eventType, int x, int y) {

        if (owner.handleTouch(owner.touchState.getId(), eventType, x, y)) {
            return true;
        }

        return super.onTouch(eventType, x, y);
    }

}
