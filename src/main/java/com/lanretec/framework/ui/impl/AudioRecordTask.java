/*
 * Runs the audio capture loop on its own thread, reading PCM chunks of view.audioBufferSize from
 * view.audioRecord until recording stops. With audio enabled, each chunk advances view.audioTime
 * and is AAC-encoded. Unless encoding is deferred, every ready frame then goes straight to
 * view.recorder. With audio disabled, the raw PCM is appended to view.audioBuffer under
 * view.audioLock. Any exception is logged and ends the loop.
 */
package com.lanretec.framework.ui.impl;

import android.media.AudioRecord;

import com.lanretec.framework.os.impl.Logger;

/**
 * Audio capture loop. It runs while AudioRecord is in RECORDSTATE_RECORDING.
 */
class AudioRecordTask implements Runnable {
    final VideoCaptureView view;

    AudioRecordTask(VideoCaptureView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Logger.getInstance().log("VideoCapture", "Starting audio thread");
        double lastPts = 0.0d;
        try {
            // Byte rate of the PCM. For example, 44100 Hz × 2 channels × 16 bits / 8 = 176400
            // bytes per second, so a 4096-byte read advances audioTime by about 0.0232 s.
            double bytesPerSecond = view.audioSampleRate * view.audioChannels * view.audioBitDepth / 8.0d;
            byte[] readBuffer = new byte[view.audioBufferSize];
            view.audioRecord.startRecording();
            while (view.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                // Checked before each read so that a full chunk always fits. When it would not,
                // onPreviewFrame is signalled with a null image and the write position goes back
                // to 0, so the buffered PCM gets overwritten.
                if (view.audioBufferPos + view.audioBufferSize > view.audioBuffer.length) {
                    Logger.getInstance().log("VideoCapture", "Audio buffer is full - sending null image");
                    view.onPreviewFrame(null, view.camera);
                    view.audioBufferPos = 0;
                }
                int read = view.audioRecord.read(readBuffer, 0, view.audioBufferSize);
                if (read > 0) {
                    if (view.audioEnabled) {
                        synchronized (view.audioLock) {
                            view.audioTime += read / bytesPerSecond;
                            view.lastAudioTimestamp = System.currentTimeMillis();
                        }
                        view.audioEncoder.queueInput(readBuffer, 0, read, (long) (view.audioTime * 1000.0d * 1000.0d));
                        if (!view.audioEncodeDeferred) {
                            while (true) {
                                view.audioOutputSize = view.audioEncoder.pollOutputSize(false);
                                if (view.audioOutputSize <= 0) {
                                    break;
                                }
                                VideoCaptureView.ensureAudioOutputBuffer(view, view.audioOutputSize);
                                double pts = view.audioEncoder.readOutput(view.audioOutputBuffer) / 1000000.0d;
                                view.audioEncoder.releaseOutput();
                                // Keeps timestamps strictly increasing. Because lastPts starts at
                                // 0, a first frame at 0.0 is sent as 0.01, and any repeat or step
                                // back becomes the previous value plus 0.01.
                                if (pts <= lastPts) {
                                    Logger.getInstance().log("VideoCapture", "Audio: had to fix pts: {0} -> {1}", new Object[]{String.valueOf(pts), String.valueOf(0.01d + lastPts)});
                                    pts = lastPts + 0.01d;
                                }
                                view.recorder.encodeFrameWithPreencodedVideo(pts, -1.0d, null, 0, false, view.audioOutputBuffer, view.audioOutputSize, null);
                                lastPts = pts;
                            }
                        }
                    } else {
                        synchronized (view.audioLock) {
                            System.arraycopy(readBuffer, 0, view.audioBuffer, view.audioBufferPos, read);
                            view.audioBufferPos += read;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log("VideoCapture", e, "Error in audio thread");
        }
    }
}
