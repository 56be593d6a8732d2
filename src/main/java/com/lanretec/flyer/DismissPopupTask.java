/*
 * Runs the screen's pendingAction through ActionRunner, reading the field at run time rather than
 * when the task is built.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.ActionRunner;

class DismissPopupTask implements Runnable {
    final MainScreen screen;
    
    DismissPopupTask(MainScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public void run() {
        ActionRunner.run(screen.pendingAction);
    }
}
