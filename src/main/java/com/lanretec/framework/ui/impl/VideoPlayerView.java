/*
 * Plays a media path through the native FFmpegWrapper decoder, drawing frames onto this
 * SurfaceView with native calls and sending sound to an AudioTrack. setDataSource builds a mono
 * 16-bit AudioTrack at the stream's native rate and starts a maximum-priority decode thread
 * running PlaybackTask. start and pause only flip the playing flag, and start wakes that thread if
 * it is waiting. Surface setup must run on the main looper, so from another thread it is posted as
 * a SurfaceSetupTask while the caller waits on setupLock. Surface callbacks, surface setup and
 * frame drawing all lock the surface holder, and stopPlayback releases every wait before joining
 * the thread and freeing native and audio resources.
 */
package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.impl.AppContext;

class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback, VideoPlayer {

    static long frameDelayMs = 200;
    /**
     * Decoder output format; 2 selects converting decoded YUV420 frames to RGB before drawing,
     * while other values are drawn as decoded.
     */
    private static int videoFormat = 2;
    /**
     * Format of the converted RGB frames, also used for the surface when conversion is on.
     */
    private static int rgbFormat = 4;

    PlayerEventListener listener;
    Thread decodeThread;
    Handler mainHandler;
    private Object uiLock;
    private Surface surface;
    int streamType;
    int seekPosition;
    int sampleRate;
    AudioTrack audioTrack;
    FFmpegWrapper decoder;
    byte[] audioBuffer;
    /**
     * Native conversion context handle; 0 means none, and renderFrame stores whatever handle the
     * converter returns.
     */
    private int convertContext;
    private int[] convertedBuffer;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean sizeChanged;
    double audioClock;
    int durationMs;
    /**
     * Set when surface setup has to be posted to the main thread; the caller then waits on
     * setupLock until stopPlayback clears it and notifies.
     */
    boolean surfaceRequest;
    /**
     * start notifies the decode thread only while this is set.
     */
    boolean decodeWaiting;
    boolean decoding;
    boolean running;
    /**
     * Set once readVideoSize obtains non-zero dimensions.
     */
    boolean sizeKnown;
    String dataPath;
    /**
     * Monitor used to wait for a surface setup posted to the main thread.
     */
    final Object setupLock = new Object();
    int[] outputBuffer;
    int[] sizeBuffer = new int[2];
    int bufferScale = 2; // 2 seconds buffered data

    int videoHeight;
    int videoWidth;
    boolean playing;

    public VideoPlayerView(Context c) {
        super(c);
        this.getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mainHandler = new Handler(Looper.getMainLooper());
        uiLock = ((AppContext) GestureDisplay.instance()).getImageLoader().getUiLock();
    }

    /**
     * Used to try to recover after memory allocation errors
     */
    private int[] allocateBuffer(int nElements) {
        int[] buffer;
        try {
            buffer = new int[nElements];
        }
        catch (OutOfMemoryError e) {
            // One retry after asking the UI manager to free memory and running GC; a second
            // OutOfMemoryError propagates to the caller.
            Logger.getInstance().logMessage("VideoPlayer", "Can't allocate buffer - doing GC");
            UIManagerHolder.getInstance().freeMemory();
            System.gc();
            buffer = new int[nElements];
        }
        return buffer;
    }

    private static native void drawOnSurface(Object surface, int[] rgbBuffer, int videoWidth, int videoHeight,
            int bitsPerPixel);

    /**
     * Sets the player up.
     */
    final void setupOutput() {
        Logger.getInstance()
                .logFormat("VideoPlayer", "New output size: {0}x{1}", new Object[] { Integer.valueOf(videoWidth),
                        Integer.valueOf(videoHeight) });
        // The size returned by the decoder is divided by four to give the length of the int buffer
        // outputBuffer.
        int nElements = decoder.setupVideoOutput(videoWidth, videoHeight, videoFormat) / 4;
        // Clear old memory before allocating new buffers
        outputBuffer = null;
        outputBuffer = allocateBuffer(nElements);
        convertedBuffer = null;
        // The old conversion context belongs to the previous frame size, so it is freed; resetting
        // to 0 makes renderFrame begin with no context.
        if (convertContext != 0) {
            FFmpegWrapper.freeYUV420ToRGBContext(convertContext);
            convertContext = 0;
        }
        // Only the conversion path needs a second buffer, holding w*h/2 ints when rgbFormat is 3
        // and w*h otherwise: a 320x240 frame needs 38400 or 76800 ints.
        if (videoFormat == 2) {
            if (rgbFormat == 3) {
                nElements = videoWidth * videoHeight / 2;
            }
            else {
                nElements = videoWidth * videoHeight;
            }
            convertedBuffer = allocateBuffer(nElements);
        }

    }

    /**
     * Starts the decoder thread.
     */
    private void startDecodeThread() {
        // Flags are reset before the thread starts so it never sees state left over from an
        // earlier source; -1 marks seekPosition, durationMs and audioClock as not yet known.
        decoding = false;
        running = true;
        decodeWaiting = false;
        seekPosition = -1;
        durationMs = -1;
        audioClock = -1;
        decodeThread = new Thread(new PlaybackTask(this));
        decodeThread.setPriority(Thread.MAX_PRIORITY);
        decodeThread.start();
    }

    /**
     * Sets the visible video surface up with the specified width and height.
     */
    private void setupVideoSurface() {
        surfaceRequest = false;
        int format;
        // With conversion the surface uses the RGB format, otherwise the decoder's own format.
        if (videoFormat == 2) {
            format = VideoPlayerView.rgbFormat;
        }
        else {
            format = videoFormat;
        }
        // Locking the holder keeps the surface callbacks and renderFrame from running while the
        // surface is checked and set up.
        synchronized (getHolder()) {
            Surface useSurface = getHolder().getSurface();
            if ((useSurface != null) && useSurface.isValid()) {
                Logger.getInstance().logMessage("VideoPlayer", "setupVideoSurface: surface is good");
                // The native setup and setFixedSize run directly only on the main looper; on any
                // other thread surfaceRequest is set and the work is posted below.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    setupSurface(useSurface, videoWidth, videoHeight, format);
                    getHolder().setFixedSize(videoWidth, videoHeight);
                }
                else {
                    surfaceRequest = true;
                }
            }
            else {
                Logger.getInstance().logMessage("VideoPlayer", "setupVideoSurface: surface is bad");
            }
        }

        // Wait for surface change to finish if done in another thread
        synchronized (setupLock) {
            // Checked under setupLock, the same lock stopPlayback takes to clear this flag and
            // notify, so a stop that has already happened skips the wait; an interrupted wait just
            // returns.
            if (surfaceRequest) {
                mainHandler.post(new SurfaceSetupTask(this, format));
                try {
                    setupLock.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Renders a decoded video frame.
     */
    final void renderFrame() {
        // Skipped after a stop, or once surfaceDestroyed has cleared the surface.
        if ((!running) || (surface == null)) {
            return;
        }
        synchronized (getHolder()) {
            // The holder's surface is checked again under its lock, since it can become invalid
            // after the field check above.
            Surface surf = getHolder().getSurface();
            if ((surf == null) || !surf.isValid()) {
                // The surface needed for rendering has been erased.
                // Don't render the frame.
                return;
            }

            // Draw on surface
            if (videoFormat == 2) {
                // The returned context is kept and passed back in on the next frame.
                convertContext = FFmpegWrapper.convertYUV420ToRGB(convertContext, outputBuffer, videoWidth,
                        videoHeight, convertedBuffer, rgbFormat);
                drawOnSurface(surf, convertedBuffer, videoWidth, videoHeight, rgbFormat);
            }
            else {
                drawOnSurface(surf, outputBuffer, videoWidth, videoHeight, videoFormat);
            }
        }
    }

    /**
     * Reads the current video stream size
     */
    final void readVideoSize() {
        if (decoder != null) {
            videoWidth = decoder.getOriginalWidth();
            videoHeight = decoder.getOriginalHeight();
            // A zero dimension means the size is still unknown, so the surface is set up only once
            // both are non-zero.
            if ((videoWidth != 0) && (videoHeight != 0)) {
                sizeKnown = true;
                setupVideoSurface();
            }
        }
    }

    /**
     * Sets the surface specified up for the specified size and format.
     */
    static native void setupSurface(Object surface, int videoWidth, int videoHeight, int bitsPerPixel);

    @Override
    public void start() {
        if (!playing) {
            Logger.getInstance().logMessage("VideoPlayer", "Start");
            playing = true;
            // The decode thread object itself is the monitor used to wake it.
            if (decodeWaiting) {
                synchronized (decodeThread) {
                    decodeThread.notify();
                }
            }
        }
    }

    @Override
    public void setDataSource(String path, int audioStreamType) {
        dataPath = path;
        // Any previous decoder is closed and the field left null; dataPath keeps the path so
        // setAudioStreamType can reopen it.
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
        streamType = audioStreamType;
        sampleRate = AudioTrack.getNativeOutputSampleRate(streamType);
        int channel = AudioFormat.CHANNEL_OUT_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;

        // Uses the smallest buffer AudioTrack accepts for mono 16-bit PCM at the chosen stream's
        // native rate.
        int bufSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
        audioTrack = new AudioTrack(streamType, sampleRate, channel, format, bufSize, AudioTrack.MODE_STREAM);

        startDecodeThread();
    }

    @Override
    public void pause() {
        // Only clears the flag; no audio or decoding is stopped here.
        if (playing) {
            Logger.getInstance().logMessage("VideoPlayer", "Pause");
            playing = false;
        }
    }

    @Override
    public void stopPlayback() {
        Logger.getInstance().logMessage("VideoPlayer", "Stop");
        // Flags are cleared before anything is woken, so every wait released below sees them
        // already off; pending main-thread tasks such as a posted surface setup are removed.
        playing = false;
        running = false;
        decoding = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (decodeThread != null) {
            if (audioTrack != null) {
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    // Stopping audio, notifying the thread, aborting the decoder and releasing
                    // setupLock each free a place where the decode thread may be blocked, so the
                    // join can return.
                    audioTrack.stop();
                }
            }
            synchronized (decodeThread) {
                decodeThread.notify();
            }
            try {
                if (decoder != null) {
                    decoder.abort();
                }
                synchronized (setupLock) {
                    surfaceRequest = false;
                    setupLock.notify();
                }
                // An interrupted join is ignored, and cleanup goes on without waiting further.
                decodeThread.join();
            }
            catch (InterruptedException e) {
            }
            if (audioTrack != null) {
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
            }
            decodeThread = null;
        }

        // Native, audio and decoder resources are freed only after the join, so the decode thread
        // is no longer using them unless the join was interrupted.
        if (convertContext != 0) {
            FFmpegWrapper.freeYUV420ToRGBContext(convertContext);
            convertContext = 0;
        }

        if (audioTrack != null) {
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }

        if (decoder != null) {
            decoder.close();
            decoder = null;
        }

        outputBuffer = null;
        convertedBuffer = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public int getPosition() {
        if (decoder != null) {
            // A pending seek position takes precedence; otherwise decoder seconds become
            // milliseconds, so 12.5 s gives 12500.
            return seekPosition != -1 ? seekPosition : (int) (decoder.getPosition() * 1000.0);
        }

        return 0;
    }

    @Override
    public int getBufferPercentage() {
        int bufferPercent = 0;
        if (decoder != null) {
            double buffer = decoder.getBufferInSec();
            if (buffer >= 0) {
                // Percentage of bufferScale seconds: 1.5 s of buffered data gives 75, while 3 s
                // gives 150, capped at 100; a negative value reports 0.
                bufferPercent = (int) (buffer * 100.0 / bufferScale);
                if (bufferPercent > 100) {
                    bufferPercent = 100;
                }
            }
        }

        return bufferPercent;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAudioStreamType(int audioStreamType) {
        // Acts only after setDataSource has created an AudioTrack, and restarts playback only when
        // the new stream's native sample rate differs.
        if (audioTrack != null) {
            streamType = audioStreamType;
            int newRate = AudioTrack.getNativeOutputSampleRate(streamType);
            if (newRate != sampleRate) {
                // The position is read before stopping, and seekPosition is set after
                // setDataSource because startDecodeThread resets it to -1.
                int position = getPosition();
                stopPlayback();
                setDataSource(dataPath, streamType);
                seekPosition = position;
            }
        }
    }

    @Override
    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * No effect in this player.
     */
    @Override
    public void setLooping(boolean looping) {
    }

    /**
     * No effect in this player.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOnWhilePlaying) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If playback is running, the video size is reread and the surface set up again;
        // sizeChanged records that new frame dimensions are available.
        synchronized (getHolder()) {
            Logger.getInstance().logMessage("VideoPlayer", "surfaceChanged");
            surface = getHolder().getSurface();
            if (running) {
                readVideoSize();
            }
            Rect dim = getHolder().getSurfaceFrame();
            surfaceWidth = dim.width();
            surfaceHeight = dim.height();
            sizeChanged = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stores the surface and its frame size so renderFrame can draw once the video size has
        // been set up.
        synchronized (getHolder()) {
            surface = getHolder().getSurface();
            Rect dim = getHolder().getSurfaceFrame();
            surfaceWidth = dim.width();
            surfaceHeight = dim.height();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (getHolder()) {
            Logger.getInstance().logMessage("VideoPlayer", "surfaceDestroyed");
            // Clearing it under the holder lock makes renderFrame skip drawing until a new surface
            // arrives.
            surface = null;
        }
    }
}
