/*
 * Runnable that asks GLView to hide the given view with zero delay when run.
 */
package com.lanretec.framework.ui.layout.impl;

class ViewAutoHideTask implements Runnable {
    final GLView view;

    ViewAutoHideTask(GLView view) {
        this.view = view;
    }

    @Override
    public void run() {
        GLView.scheduleHide(view, 0L);
    }

}
