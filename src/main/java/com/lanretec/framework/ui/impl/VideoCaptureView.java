package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.lanretec.framework.os.impl.Logger;

import java.util.List;

/**
 * The camera preview of the recorder: attach opens the camera and starts the preview thread,
 * show and hide turn the preview on and off, detach closes the camera.
 */
class VideoCaptureView extends FrameLayout implements Camera.PreviewCallback, RecorderView {
	/**
	 * Told when the camera could not focus.
	 */
	interface FocusCallback {
		void onAutoFocusFailed();
	}

	/** Bitrate bounds of the audio track in the CPU test, bits per second */
	static int minBitrate = 16000;
	static int maxBitrate = 64000;
	/** Average encode time of a frame found by the CPU test, in ms */
	static float cpuTestTime;

	final Context context;
	Camera camera;
	SurfaceView previewView;
	/** Set once the preview surface can be used */
	Object previewReady;
	boolean running, previewEnabled, previewRunning, callbackBufferDisabled, audioEnabled, audioEncodeDeferred;
	byte[] callbackBuffer, audioBuffer, audioOutputBuffer;
	final Object frameLock = new Object();
	final Object stateLock = new Object();
	final Object audioLock = new Object();
	AudioRecord audioRecord;
	int audioSampleRate = 8000, audioChannels = 1, audioBitDepth = 16, audioBufferSize, audioBufferPos, audioOutputSize;
	double audioTime;
	long lastAudioTimestamp;
	AdtsAacEncoder audioEncoder;
	FFmpegWrapper recorder;
	FocusCallback focusCallback;
	private RecorderEventListener listener;
	private boolean focused;

	VideoCaptureView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void attach() {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera; the listener
			// then gets an error and nothing is attached.
			camera = Camera.open();
			if (camera == null) {
				if (listener != null) {
					listener.onRecordError();
				}
				return;
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Sized for the default NV21 preview format at 12 bits per pixel: 640×480 needs
			// 640*480*3/2 = 460800 bytes.
			callbackBuffer = new byte[size.width * size.height * 3 / 2];
			previewView = new SurfaceView(context);
			addView(previewView);
			previewReady = previewView.getHolder();
			// Set before the preview thread starts, so the thread sees it true from its first
			// check.
			running = true;
			new Thread(new PreviewRunnable(this), "CameraPreview").start();
		}
	}

	@Override
	public void detach() {
		// Cleared and notified first, so a thread waiting on frameLock wakes and sees the stop
		// before the camera is released.
		running = false;
		synchronized (frameLock) {
			frameLock.notify();
		}
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives for a released camera.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewRunning = false;
		if (previewView != null) {
			removeView(previewView);
			previewView = null;
			previewReady = null;
		}
		if (listener != null) {
			// Reported on every detach, even when no camera was open.
			listener.onRecordStop();
		}
	}

	@Override
	public void show() {
		setPreview(true);
	}

	@Override
	public void hide() {
		setPreview(false);
	}

	private void setPreview(boolean enabled) {
		previewEnabled = enabled;
		synchronized (frameLock) {
			frameLock.notify();
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setListener(RecorderEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Focuses continuously where the camera can, else once by autofocus.
	 */
	void applyCameraSettings() {
		Camera.Parameters params = camera.getParameters();
		List modes = params.getSupportedFocusModes();
		// Continuous video focus is set once as a parameter; otherwise a single autofocus is asked
		// for, and only until one has succeeded.
		if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			camera.setParameters(params);
		} else if (!focused && modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			camera.autoFocus(new AutoFocusListener(this));
		}
	}

	void onFocusSucceeded() {
		focused = true;
	}

	void onFocusFailed() {
		focused = false;
		Logger.getInstance().log("VideoCapture", "focus failed");
	}

	/**
	 * Makes room in the view's audio output buffer for an encoded frame of the given size.
	 */
	static void ensureAudioOutputBuffer(VideoCaptureView view, int size) {
		// The buffer only grows; a smaller request reuses the existing one.
		if (view.audioOutputBuffer == null || view.audioOutputBuffer.length < size) {
			view.audioOutputBuffer = new byte[size];
		}
	}

	/**
	 * Gives the frame's buffer back to the camera for the next frame.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// With a callback buffer the camera delivers frames only while buffers are queued, so
		// returning this one keeps frames coming; while callbackBufferDisabled is set, frames
		// stop.
		if (camera != null && data != null && !callbackBufferDisabled) {
			camera.addCallbackBuffer(data);
		}
	}
}
