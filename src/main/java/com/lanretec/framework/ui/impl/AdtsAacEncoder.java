/*
 * Wraps a MediaCodec AAC encoder that takes raw PCM and emits each encoded frame behind a 7-byte
 * ADTS header. Callers push PCM through queueInput. For each frame they then call pollOutputSize,
 * then readOutput into an array at least that large, then releaseOutput, in that order.
 * outputIndex and bufferInfo carry the dequeued buffer between those three calls.
 */
package com.lanretec.framework.ui.impl;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * AAC audio encoder with ADTS header output
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AdtsAacEncoder {
    private MediaCodec codec;
    /**
     * Index of the output buffer dequeued by the last pollOutputSize, or -1 when none is held. A
     * new poll overwrites it, so releaseOutput must come first or that buffer is never handed back
     * to the codec.
     */
    private int outputIndex;
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Starts an AAC Main encoder of 44.1 kHz stereo 16-bit PCM, the stream its ADTS header names.
     */
    AdtsAacEncoder(int bitrate) throws IOException {
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectMain);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        outputIndex = -1;
    }

    /**
     * Fills the 7-byte header of a frame of dataSize bytes, the header included. For example, 307
     * (a 300-byte payload) gives bytes 3–5 of 0x80, 38 and 0x7F.
     */
    private void writeAdtsHeader(byte[] output, int dataSize) {
        output[0] = (byte) 0xFF;
        output[1] = (byte) 0xF9;
        output[2] = (byte) 0x10;
        // The frame length is a 13-bit field split over bytes 3 to 5: its top 2 bits go here, the
        // next 8 in byte 4 and the low 3 at the top of byte 5. So dataSize must stay below 8192.
        output[3] = (byte) ((dataSize >> 11) + 0x80);
        output[4] = (byte) ((dataSize & 0x7FF) >> 3);
        output[5] = (byte) (((dataSize & 0x07) << 5) + 0x1F);
        output[6] = (byte) 0xFC;
    }

    public int pollOutputSize(boolean waitForOutput) {
        if (bufferInfo == null) {
            bufferInfo = new MediaCodec.BufferInfo();
        }
        outputIndex = codec.dequeueOutputBuffer(bufferInfo, waitForOutput ? -1 : 0);
        // A negative index (no output yet, or a codec status code) reports 0. Otherwise the size
        // reserves 7 bytes for the header ahead of the payload.
        return outputIndex >= 0 ? bufferInfo.size + 7 : 0;
    }

    public long readOutput(byte[] output) {
        if (outputIndex >= 0) {
            ByteBuffer[] buffers = codec.getOutputBuffers();
            buffers[outputIndex].get(output, 7, bufferInfo.size);
            writeAdtsHeader(output, bufferInfo.size + 7);
            return bufferInfo.presentationTimeUs;
        }
        return -1L;
    }

    public void release() {
        codec.stop();
        codec.release();
    }

    public void queueInput(byte[] input, int offset, int length, long timestampUs) {
        try {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // Waits at most 500000 µs for a free input buffer. If none comes in time the PCM is
            // dropped, and any exception is printed and swallowed.
            int bufferIndex = codec.dequeueInputBuffer(500000L);
            if (bufferIndex >= 0) {
                ByteBuffer buffer = inputBuffers[bufferIndex];
                ((Buffer) buffer).clear();
                buffer.put(input, offset, length);
                codec.queueInputBuffer(bufferIndex, 0, length, timestampUs, 0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void releaseOutput() {
        if (outputIndex >= 0) {
            codec.releaseOutputBuffer(outputIndex, false);
            outputIndex = -1;
        }
    }
}
