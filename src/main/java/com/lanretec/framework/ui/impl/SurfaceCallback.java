/*
 * Binds an OSVideoView's MediaPlayer to the lifecycle of its surface. Creation opens the video.
 * Destruction saves the playing state and position, then releases the player. A later size change
 * that matches the prepared video restores them.
 */
package com.lanretec.framework.ui.impl;

import android.view.SurfaceHolder;

import com.lanretec.framework.os.impl.Logger;

class SurfaceCallback implements SurfaceHolder.Callback {
    final OSVideoView view;

    SurfaceCallback(OSVideoView view) {
        this.view = view;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.getInstance().log(3, "FW_MEDIA", "surfaceChanged: size " + width + ", " + height);
        if (view.mediaPlayer == null || !view.prepared || view.videoWidth != width || view.videoHeight != height) {
            return;
        }
        // A seekPosition of -1 means no seek is pending.
        if (view.seekPosition >= 0 && !view.stopped) {
            view.mediaPlayer.seekTo(view.seekPosition);
            view.seekPosition = -1;
        }
        if (view.startPending) {
            view.mediaPlayer.start();
            view.startPending = false;
            view.stopped = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.getInstance().log(3, "FW_MEDIA", "surfaceCreated: created");
        view.surfaceHolder = holder;
        view.openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.getInstance().log(3, "FW_MEDIA", "surfaceDestroyed: destroyed");
        view.surfaceHolder = null;
        if (view.mediaPlayer != null) {
            // Read before reset(), which clears the player. For example, playing at 12000 ms gives
            // startPending true and seekPosition 12000, which surfaceChanged replays as
            // seekTo(12000) and then start.
            view.startPending = view.isPlaying();
            view.seekPosition = view.getCurrentPosition();
            view.mediaPlayer.reset();
            view.mediaPlayer.release();
            view.mediaPlayer = null;
        }
    }
}
