/*
 * Handles the answer to a polling popup. It marks the popup as shown and saves the config before
 * anything else, then treats item 0 as yes for setFbPolling and event tracking. Finally it runs
 * the pending action and reports the action as handled.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.ActionRunner;
import com.lanretec.framework.ui.ItemHandler;

class FbPollPopupListener extends ItemHandler {

    final MainScreen screen;

    FbPollPopupListener(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onAction(int itemIndex, Object item) {
        AppConfig.setBoolean("WAS_FB_POPUP_SHOWN", true);

        AppConfig.save();

        boolean isGreenPressed = itemIndex == 0;
        screen.store.setFbPolling(isGreenPressed, null);
        screen.store.trackEventCount(isGreenPressed
            ? "fb polling answered yes" : "fb polling answered no", 1);

        ActionRunner.run(screen.pendingAction);
        return true;
    }
}
