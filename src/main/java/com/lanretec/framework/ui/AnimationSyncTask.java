/*
 * Runs one frame decode on whichever thread executes the posted task, then wakes the
 * AnimationThread waiting on waitLock.
 */
package com.lanretec.framework.ui;

class AnimationSyncTask implements Runnable {
    final AnimationThread thread;
    final AnimatedSizedImage anim;
    final Object waitLock;

    AnimationSyncTask(AnimationThread thread, AnimatedSizedImage anim,
                      Object waitLock) {
        this.thread = thread;
        this.anim = anim;
        this.waitLock = waitLock;
    }
    
    @Override
    public void run() {
        this.anim.decodeNextFrame();
        // Notifying while holding waitLock keeps the notify from arriving before the waiting
        // thread has released the lock in wait().
        synchronized (waitLock) {
            waitLock.notify();
        }
    }
}
