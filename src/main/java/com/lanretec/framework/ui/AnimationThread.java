/*
 * Consumes AnimatedSizedImage requests that getCurrentFrame places on the manager's pendingQueue,
 * decoding one frame per request. The loop runs while manager.threadRunning is true and sleeps on
 * the queue when it is empty. Requests are taken under the queue lock, but decoding happens
 * outside it, so producers are never blocked by a decode.
 */
package com.lanretec.framework.ui;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Logger;

class AnimationThread implements Runnable {
    final UiManager manager;

    AnimationThread(UiManager manager) {
        this.manager = manager;
    }
    
    /**
     * Run in a separate thread to avoid blocking the UI
     */
    @Override
    public void run() {
        // Sets threadRunning and notifies under the queue lock, waking any thread that waits on
        // pendingQueue for the start.
        synchronized (manager.pendingQueue) {
            this.manager.threadRunning = true;
            manager.pendingQueue.notify();
        }
        
        Object waitLock = new Object();

        Logger.getInstance().log(3, "FW_UI", "animation thread started");
        // threadRunning is checked again under the lock, so a stop that arrives during a wait or a
        // decode ends the loop.
        while (manager.threadRunning) {
            AnimatedSizedImage anim = null;
            synchronized (manager.pendingQueue) {
                // track items to be loaded
                if (manager.threadRunning) {
                    if (manager.pendingQueue.size() > 0) {
                        anim = (AnimatedSizedImage)manager.pendingQueue.elementAt(0);
                        manager.pendingQueue.removeElementAt(0);
                
                        if (!anim.visible || !manager.running) {
                            // drop it; it is queued again on its next frame request
                            anim.pendingIndex = -1;
                            anim = null;
                        }
                
                    } else {
                        try {
                            manager.pendingQueue.wait();
                        } catch (InterruptedException ie) {
                            Logger.getInstance().log(2, "FW_UI", ie);
                        }
                    }
                }
            }
            if (anim != null) {
                // On platform version 11 the decode goes through a posted task, and this thread
                // blocks until that task signals.
                if (AppConfig.getPlatformVersion() == 11) {
                    // decode in a posted task and wait until it is done
                    synchronized (waitLock) {
                        AppConfig.post(new AnimationSyncTask(this, anim, waitLock));
                        try {
                            waitLock.wait();
                        } catch (InterruptedException ie) {
                        }
                    }
                } else {
                    anim.decodeNextFrame();
                }
            }
        }
        
        Logger.getInstance().log(3, "FW_UI", "animation thread ended");
    }    
}
