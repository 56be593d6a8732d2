/*
 * Runs the camera preview control loop for a VideoCaptureView. Each pass waits on frameLock, then
 * starts, restarts or stops the preview to match previewEnabled, and finally wakes every thread
 * waiting on stateLock. Work happens only after a notify on frameLock. To stop the thread, either
 * clear running and notify, or interrupt it, which returns at once.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.Logger;

class PreviewRunnable implements Runnable {
    final VideoCaptureView view;

    PreviewRunnable(VideoCaptureView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (view.running) {
            synchronized (view.frameLock) {
                try {
                    view.frameLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
                // Starting needs a camera and a non-null previewReady. Failures while starting or
                // stopping are logged, and the loop goes back to waiting for the next notify.
                if (view.camera != null) {
                    if (view.previewEnabled) {
                        if (view.previewReady != null) {
                            try {
                                if (view.previewEnabled) {
                                    view.camera.setPreviewDisplay(view.previewView.getHolder());
                                    // Only the first start applies camera settings and registers
                                    // the view's callback buffer. When the preview is already
                                    // running, it is stopped and started again after the display
                                    // is reattached.
                                    if (!view.previewRunning) {
                                        Logger.getInstance().log("VideoCapture", "Starting preview");
                                        view.camera.startPreview();
                                        view.previewRunning = true;
                                        view.applyCameraSettings();
                                        if (!view.callbackBufferDisabled) {
                                            view.camera.addCallbackBuffer(view.callbackBuffer);
                                            view.camera.setPreviewCallbackWithBuffer(view);
                                        }
                                    } else {
                                        Logger.getInstance().log("VideoCapture", "Preview already on");
                                        view.camera.stopPreview();
                                        view.camera.startPreview();
                                    }
                                } else {
                                    Logger.getInstance().log("VideoCapture", "Preview aborted");
                                }
                            } catch (Exception e) {
                                Logger.getInstance().log("VideoCapture", e, "Error while trying to start preview");
                            }
                        }
                    } else {
                        try {
                            Logger.getInstance().log("VideoCapture", "Stopping preview");
                            view.camera.stopPreview();
                            view.previewRunning = false;
                            view.camera.setPreviewDisplay(null);
                        } catch (Exception e) {
                            Logger.getInstance().log("VideoCapture", e, "Error while trying to stop preview");
                        }
                    }
                }
            }
            // Signals after every pass, even one where nothing changed, so waiters on stateLock
            // can recheck the preview state.
            synchronized (view.stateLock) {
                view.stateLock.notifyAll();
            }
        }
    }
}
