/*
 * Reads encoded output from the wrapper in 10240-byte chunks and discards it, until
 * readEncodedData returns zero or less. EncodeFileTask runs it on its own thread.
 */
package com.lanretec.framework.ui.impl;

class EncodedDrainTask implements Runnable {
    final EncodeFileTask fileTask;
    final FFmpegWrapper wrapper;

    EncodedDrainTask(EncodeFileTask fileTask, FFmpegWrapper wrapper) {
        this.fileTask = fileTask;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[10240];
        while (wrapper.readEncodedData(buffer) > 0) {
        }
    }
}
