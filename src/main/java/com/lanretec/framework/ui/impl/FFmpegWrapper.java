/*
 * Java face of a native library loaded as "ffmpeg". It covers decoding a URI into frames and
 * audio, encoding frames into an output file, and static pixel-format helpers. Loading, native
 * init and log level setup happen once in the static block, and getInitialized reports whether
 * they succeeded. Decoder and encoder work goes through native instance methods and ends with
 * close, which finalize also calls.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.Logger;

public class FFmpegWrapper {

	private int decoderData;

	private int encoderData;

	private static boolean initialized = false;

	static {

		// Any Throwable, including a missing library, is caught and logged so loading the class
		// does not fail; initialized then stays false.
		try {
			System.loadLibrary("ffmpeg");
			setLogLevel(Logger.getInstance().getLogLevel());
			init();
			// Set last, so it becomes true only when loading, the log level and init have all
			// completed.
			initialized = true;
		} catch (Throwable e) {
			Logger.getInstance().log(1, "native init failed");
			Logger.getInstance().log(1, e.getMessage());
		}
	}

	public static native void NV21toNV12(byte[] bsIn, byte[] bsOut, int width, int height, int mode);

	private static native void init();

	private static native void setLogLevel(int level);

	public FFmpegWrapper() {
		// Each new instance reapplies the logger's current level, picking up changes made after
		// the class loaded.
		setLogLevel(Logger.getInstance().getLogLevel());
	}

	public static boolean getInitialized() {
		return initialized;
	}

	/**
	 * Runs the native close when the collector finalizes the object, in addition to any explicit
	 * close by the caller.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	public native void close();

	public native void openDecoder(String uri);

	public native int setupVideoOutput(int width, int height, int format);

	public native int setupAudioOutput(int rate, int channels, int bitsPerSample);

	public native void play();

	public native void pause();

	public native void setMaxBufferInSec(double bufferInSec);

	public native void abort();

	public native double fetchNextFrame(int[] dst, byte[] audioBuff, int[] audioRet);

	/**
	 * Differs from fetchNextFrame only in taking a byte array instead of an int array for dst.
	 */
	public native double fetchNextFrameInBytes(byte[] dst, byte[] audioBuff, int[] audioRet);

	public native boolean isEof();

	public native int getOriginalWidth();

	public native int getOriginalHeight();

	public native double getDuration();

	public native double getPosition();

	public native void seek(double pos);

	public native boolean hasNextFrame();

	public native double getBufferInSec();

	public native boolean canAcceptVideo();

	public static native void rotateNV12(byte[] input, byte[] output, int width, int height, int rotation);

	public static native int convertYUV420ToRGB(int context, int[] src, int width, int height, int[] dst, int mode);

	public static native int freeYUV420ToRGBContext(int context);

	public static native int getCpuCount();

	public native void openEncoder(int videoBitrate, int frameRate, int width, int height, int outputWidth,
			int outputHeight, int colorSpaceValueOfG, int colorSpaceValueOfB, int audioBitrate, int sampleRate,
			int channels, int bitsPerSample, String outputPath, boolean sps);

	public native long getAverageEncodeTime();

	public native boolean encodeFrame(double sec, byte[] data, byte[] audioData, int audioSize, boolean enable, int bitrate,
			boolean synchFrame);

	public native int readEncodedData(byte[] output);

	public native boolean encodeFrameWithPreencodedVideo(double sec, double timeOfPreEncodedVideoFrame,
			byte[] prencodedData, int size, boolean synchFrame, byte[] audioData, int audioSize,
			byte[] yuvData);
}
