/*
 * Handles the answer to the promote teaser popup. The shown flag is saved first. Item 0 tracks the
 * teaser and opens the promotion carrying the pending action; any other item runs the pending
 * action directly.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.ActionRunner;
import com.lanretec.framework.ui.ItemHandler;

class PromotePopupListener extends ItemHandler {

    final MainScreen screen;

    PromotePopupListener(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onAction(int itemIndex, Object item) {
        AppConfig.setBoolean("WAS_PROMOTE_POPUP_SHOWN", true);

        AppConfig.save();

        if (itemIndex == 0) {
            screen.store.trackEventCount("promote teaser taken", 1);
            screen.openPromotion(screen.pendingAction);
        } else {
            ActionRunner.run(screen.pendingAction);
        }

        return true;
    }
}
