/*
 * Runnable that calls MainScreen.refresh() when it is executed.
 */
package com.lanretec.flyer;

class PageRefreshTask implements Runnable {

    final MainScreen screen;

    PageRefreshTask(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.refresh();
    }
}
