/*
 * Runnable that asks the given MainScreen to update its content when run.
 */
package com.lanretec.flyer;

class ContentUpdateTask implements Runnable {

    final MainScreen screen;

    ContentUpdateTask(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.updateContent();
    }
}
