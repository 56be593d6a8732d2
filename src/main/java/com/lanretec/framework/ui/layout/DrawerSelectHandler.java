/*
 * Tracks which drawer is active for a list. On a stage 3 command, a drawer in state 1 becomes the
 * owner's activeDrawerItem and the drawer timer is scheduled with no delay. State 0 clears the
 * reference only if it still points at this drawer. The method always returns false, so the
 * command is never consumed here.
 */
package com.lanretec.framework.ui.layout;

class DrawerSelectHandler extends InputHandler {
    final LayoutListExItem owner;
    final LayoutItem item;

    DrawerSelectHandler(LayoutListExItem owner, LayoutItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public boolean onCommand(String id, int stage) {

        if (stage == 3) {

            // item must be a LayoutDrawerItem, or this cast throws ClassCastException.
            int state = ((LayoutDrawerItem) item).getState();

            if (state == 1) {
                owner.activeDrawerItem = ((LayoutDrawerItem) item);
                owner.drawerTimer.schedule(0L);
            } else if (state == 0) {
                if (owner.activeDrawerItem == item) {
                    owner.activeDrawerItem = null;
                }
            }
        }

        return false;

    }
}
