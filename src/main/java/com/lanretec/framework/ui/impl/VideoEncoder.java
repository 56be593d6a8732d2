/*
 * Encodes frames to H.264 through MediaCodec, converting each one with an FFmpegWrapper routine
 * before queueing it. The first output buffer is the codec config, which pollOutputSize stores and
 * hides. Every later sync frame is returned with that config in front. As with the audio encoder,
 * callers run pollOutputSize, readOutput and releaseOutput in that order for each buffer.
 */
package com.lanretec.framework.ui.impl;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.lanretec.framework.os.impl.Logger;

/**
 * H.264 video encoder using Android MediaCodec
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class VideoEncoder {

	/**
	 * Declared before colorFormat because static initialisers run in text order. This false is
	 * therefore set before findColorFormat may switch it to true; placed after, it would reset the
	 * flag.
	 */
	private static boolean rotateInput = false;

	private static final int[] supportedColorFormats =
	{
		MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 
		MediaCodecInfo.CodecCapabilities. COLOR_TI_FormatYUV420PackedSemiPlanar
			
	}; 
	
	/**
	 * Computed once at class load. It is -1 when no AVC encoder offers a format listed in
	 * supportedColorFormats.
	 */
	static int colorFormat = findColorFormat();
	
	private MediaCodec codec;
	
	private MediaCodec.BufferInfo bufferInfo;
	private int outputIndex;
	private byte[] configData;
	
	int bitrate;
	long startTimeMs;
	private int width, height;
	
	/**
	 * Walks encoders in list order and, within each, takes that codec's colour formats in its own
	 * order. It returns the first AVC format also found in supportedColorFormats, so codec order
	 * counts before format order.
	 */
	static int findColorFormat() {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
		    MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
		    if (!codecInfo.isEncoder()) {
		        continue;
		    }
		    String[] types = codecInfo.getSupportedTypes();
		    for (int j = 0; j < types.length; j++) {
		    	if (types [j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
		    		MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		    		for (int k = 0; k < capabilities.colorFormats.length; k++) {
		    			int colorFormat = capabilities.colorFormats[k];
		    			Logger.getInstance().log("VideoCapture", "Supported color format {0}, codec {1}", new Object[]{String.valueOf(colorFormat), codecInfo.getName()});
		    			for (int l = 0; l < supportedColorFormats.length; l++)
		    				if (supportedColorFormats [l] == colorFormat) {
		    					// Samsung's encoder on API 16 needs the frame rotated instead of converted
		    					if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar && codecInfo.getName().equals("OMX.SEC.avc.enc") && Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
		    						rotateInput = true;
		    					Logger.getInstance().log("VideoCapture", "Using color format {0}, codec {1}", new Object[]{String.valueOf(colorFormat), codecInfo.getName()});
		    					return colorFormat;
		    				}
		    		}
		    	}
		    }
		}
		return -1;
	}

	public VideoEncoder(int width, int height, int bitrate, int fps) {
		try {
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectMain);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        outputIndex = -1;
        startTimeMs = System.currentTimeMillis();
	}
	
	public int pollOutputSize(boolean block) {
		ByteBuffer[] buffers = codec.getOutputBuffers();
		if (bufferInfo == null)
			bufferInfo = new MediaCodec.BufferInfo();
		outputIndex = codec.dequeueOutputBuffer(bufferInfo, block ? -1 : 0);
		if (outputIndex >= 0) {
			// The first output buffer holds the codec config, kept to prefix sync frames
			if (configData == null) {
				ByteBuffer buffer = buffers [outputIndex];
				configData = new byte [bufferInfo.size];
				buffer.get(configData);
				// The config buffer goes straight back to the codec and 0 is reported. Callers
				// therefore see nothing and must poll again for the first frame.
				releaseOutput();
				return 0;
			}
			// Space that readOutput needs. For example, a 5000-byte sync frame after 30 bytes of
			// config needs 5030, while a 1200-byte frame of any other kind needs 1200.
			return bufferInfo.size + (isSyncFrame() ? configData.length : 0);
		}
		return 0;
	}
	
	public long readOutput(byte[] buffer) {
		if (outputIndex >= 0) {
			ByteBuffer data = codec.getOutputBuffers() [outputIndex];
			if (isSyncFrame()) {
				System.arraycopy(configData, 0, buffer, 0, configData.length);
				data.get(buffer, configData.length, bufferInfo.size);
			} else {
				data.get(buffer, 0, bufferInfo.size);
			}
			return bufferInfo.presentationTimeUs;
		}
		return -1;
	}
	
	private byte[] convertedFrame;
	public void encodeFrame(byte[] data, long timestampUs, int rotation) {
		try {
			// YUV 4:2:0 size, for example 640 × 480 gives 460800 bytes. convertedFrame is sized
			// only on the first call, which stays valid because width and height are fixed per
			// instance.
			int size = this.width * this.height * 3 / 2;
			if (convertedFrame == null)
				convertedFrame = new byte [size];
			if (rotateInput)
				FFmpegWrapper.rotateNV12(data, convertedFrame, width, height, rotation);
			else
				FFmpegWrapper.NV21toNV12(data, convertedFrame, width, height, rotation);

			ByteBuffer[] inputBuffers = codec.getInputBuffers();
	        // Blocks until an input buffer is free. Any exception is printed and the frame is
	        // dropped.
	        int bufferIndex = codec.dequeueInputBuffer(-1);
	        if (bufferIndex >= 0) {
	            ByteBuffer buffer = inputBuffers[bufferIndex];
	            ((Buffer) buffer).clear();

	            buffer.put(convertedFrame);
	            codec.queueInputBuffer(bufferIndex, 0, data.length, timestampUs, 0);
	        }
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void release() {
		codec.stop();
		codec.release();
	}
	
	/**
	 * Reflects the buffer last dequeued by pollOutputSize, and is false before the first poll.
	 */
	public boolean isSyncFrame() {
		if (bufferInfo != null && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null until the first output buffer has been polled.
	 */
	public byte[] getConfigData() {
		return configData;
	}

	public void releaseOutput() {
		if (outputIndex >= 0) {
			codec.releaseOutputBuffer(outputIndex, false);
			outputIndex = -1;
		}
	}
}
