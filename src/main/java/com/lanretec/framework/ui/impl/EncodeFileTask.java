/*
 * Decodes a media file and re-encodes it to outputPath at 15 fps with 8000 Hz mono 16-bit audio.
 * It times the encoder to set VideoCaptureView.cpuTestTime, then deletes the source file. While
 * this thread feeds frames, a separate EncodedDrainTask thread empties the encoder's output. That
 * thread is joined after both wrappers are closed.
 */
package com.lanretec.framework.ui.impl;

import java.io.File;

import com.lanretec.framework.os.impl.Logger;

class EncodeFileTask implements Runnable {
    final VideoCaptureView view;
    final File file;
    final int targetBitrate;
    final String outputPath;

    EncodeFileTask(VideoCaptureView view, File file, int targetBitrate, String outputPath) {
        this.view = view;
        this.file = file;
        this.targetBitrate = targetBitrate;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        try {
            FFmpegWrapper decoder = new FFmpegWrapper();
            decoder.openDecoder(file.getAbsolutePath());
            decoder.setMaxBufferInSec(30.0);
            int originalWidth = decoder.getOriginalWidth();
            int originalHeight = decoder.getOriginalHeight();
            byte[] videoBuffer = new byte[decoder.setupVideoOutput(originalWidth, originalHeight, 1)];
            byte[] audioBuffer = new byte[decoder.setupAudioOutput(8000, 1, 16)];
            decoder.play();
            FFmpegWrapper encoder = new FFmpegWrapper();
            // Audio gets 2% of the target, clamped to the view's min and max, and video gets the
            // rest. For example, a target of 1000000 gives 20000 for audio and 980000 for video,
            // provided 20000 lies in range.
            int bitrate = (int) (targetBitrate * 0.02);
            if (bitrate < VideoCaptureView.minBitrate) {
                bitrate = VideoCaptureView.minBitrate;
            } else if (bitrate > VideoCaptureView.maxBitrate) {
                bitrate = VideoCaptureView.maxBitrate;
            }
            encoder.openEncoder(targetBitrate - bitrate, 15, originalWidth, originalHeight, originalWidth, originalHeight, 0, 0, bitrate, 8000, 1, 16, outputPath, true);
            // Sleeps in 1 s steps until 30 s of decoded data is buffered or the decoder reports a
            // negative level.
            while (decoder.getBufferInSec() >= 0.0d && decoder.getBufferInSec() < 30.0d) {
                Thread.sleep(1000L);
            }
            Thread drainThread = new Thread(new EncodedDrainTask(this, encoder));
            drainThread.start();
            int[] frameInfo = new int[2];
            while (true) {
                double frameTimestamp = decoder.fetchNextFrameInBytes(videoBuffer, audioBuffer, frameInfo);
                if (frameTimestamp < 0.0d) {
                    // -2 means no frame is ready yet, so it waits 10 ms and fetches again. Any
                    // other negative value ends the stream.
                    if (frameTimestamp != -2.0d) {
                        break;
                    }
                    Thread.sleep(10L);
                } else if (!encoder.encodeFrame(frameTimestamp, videoBuffer, audioBuffer, frameInfo[1], false, 0, false)) {
                    Thread.sleep(10L);
                }
            }
            VideoCaptureView.cpuTestTime = encoder.getAverageEncodeTime() / 1000.0f;
            Logger.getInstance().log("VideoCapture", "CPU Test: " + VideoCaptureView.cpuTestTime);
            decoder.close();
            encoder.close();
            file.delete();
            if (drainThread != null) {
                try {
                    drainThread.join();
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            // An exception anywhere above lands here, which skips the close calls, the file
            // deletion and the join.
            e.printStackTrace();
        }
    }
}
