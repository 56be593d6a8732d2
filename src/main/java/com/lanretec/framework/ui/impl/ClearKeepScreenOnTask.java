package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Clears FLAG_KEEP_SCREEN_ON. view.context must be an Activity or the cast throws.
 */
class ClearKeepScreenOnTask implements Runnable {
    final VideoCaptureView view;

    ClearKeepScreenOnTask(VideoCaptureView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ((Activity) view.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
