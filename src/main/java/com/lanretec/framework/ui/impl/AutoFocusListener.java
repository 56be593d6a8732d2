/*
 * Handles autofocus results for a VideoCaptureView and ignores callbacks that arrive without a
 * camera.
 */
package com.lanretec.framework.ui.impl;

import android.hardware.Camera;

import com.lanretec.framework.os.impl.Logger;

class AutoFocusListener implements Camera.AutoFocusCallback {
    final VideoCaptureView view;

    AutoFocusListener(VideoCaptureView view) {
        this.view = view;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (camera != null) {
            Logger.getInstance().log("VideoCapture", "onAutoFocus {0}", new Object[]{String.valueOf(success)});
            // On success it cancels the focus run and reports success. On failure it reports the
            // failure, reapplies the view's camera settings and then tells the optional
            // focusCallback.
            if (success) {
                camera.cancelAutoFocus();
                view.onFocusSucceeded();
                return;
            }
            view.onFocusFailed();
            view.applyCameraSettings();
            if (view.focusCallback != null) {
                view.focusCallback.onAutoFocusFailed();
            }
        }
    }
}
