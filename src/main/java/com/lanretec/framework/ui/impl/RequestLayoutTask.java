/*
 * Wraps view.requestLayout() in a Runnable so the request can be posted to another thread.
 */
package com.lanretec.framework.ui.impl;

class RequestLayoutTask implements Runnable {
    final VideoCaptureView view;

    RequestLayoutTask(VideoCaptureView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
