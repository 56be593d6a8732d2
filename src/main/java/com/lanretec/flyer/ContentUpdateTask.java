package com.lanretec.flyer;

class ContentUpdateTask implements Runnable {

    final MessageHandler screen;

    ContentUpdateTask(MessageHandler screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Wraps updateContent so it can be scheduled as a Runnable.
        screen.updateContent();
    }
}
