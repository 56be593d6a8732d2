/*
 * Treats the isBusy check as a back request. MainScreen goes back only when its dialog is closed,
 * and the handler always reports not busy.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class ScreenBackHandler extends InputHandler {

    final MainScreen screen;

    ScreenBackHandler(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean isBusy() {
        if (!screen.dialog.isOpen()) {
            screen.goBack();
        }
        
        return false;
    }
}
