/*
 * Pairs a frame index with a readiness flag; both fields are package-visible and mutable.
 */
package com.lanretec.framework.ui.impl;

class QueuedFrame {
    int index = 0;
    boolean ready = false;

    QueuedFrame(int index, boolean ready) {
        this.index = index;
        this.ready = ready;
    }
}
