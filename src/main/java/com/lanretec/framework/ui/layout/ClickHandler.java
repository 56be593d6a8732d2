/*
 * Command handler for a list item. Every command first releases the item's touch handler. Stage 2
 * may post a deferred highlight reset, and any other stage refreshes the selection at once. The
 * base handler's result is then returned.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.os.impl.AppConfig;

class ClickHandler extends InputHandler {
    final LayoutListExItem owner;

    ClickHandler(LayoutListExItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean onCommand(String id, int stage) {

        owner.touchHandler.onRelease();

        if (stage == 2) {
            // The reset is posted only while AppConfig.isEnabled() is true and bit 0x4000000 of
            // the owner's flags is clear.
            if (AppConfig.isEnabled() && ((owner.flags & 0x4000000) == 0)) {
                AppConfig.post(new ClickHandlerTask(this));
            }
        } else {
            owner.refreshSelection();
        }

        return super.onCommand(id, stage);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
    }
}
