/*
 * Plays a video URI through MediaPlayer onto this SurfaceView. setVideoUri stores the URI and
 * calls openVideo, which builds a player only once both a URI and a surface holder are present,
 * and rebuilds it from scratch on each call. Preparation is asynchronous, so start before the
 * player is prepared only sets startPending. pause saves the playback position in seekPosition so
 * that the next start seeks back to it. Player callbacks go to listener objects constructed with
 * this view, and onMeasure letterboxes the view to the video's aspect ratio.
 */
package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Logger;

import java.io.IOException;

public class OSVideoView extends SurfaceView implements VideoPlayer {
    /**
     * Cached once a prepared player reports a positive value; reset to 0 by each openVideo and
     * whenever getDuration finds no prepared player.
     */
    private int duration;

    int videoHeight;
    int bufferPercent;
    /**
     * Position in milliseconds to restore on the next start; -1 means none is pending.
     */
    int seekPosition;
    int videoWidth;

    /**
     * Cleared whenever openVideo creates a player; start, pause, isPlaying, getCurrentPosition and
     * getDuration all require it before asking the player anything.
     */
    boolean prepared;
    boolean stopped;

    private int audioStreamType;
    private boolean looping;
    private boolean screenOnWhilePlaying;
    private Uri uri;
    /**
     * Set when start is called before the player is ready; cleared by a successful start, by pause
     * and by setVideoUri.
     */
    boolean startPending;

    SurfaceHolder surfaceHolder = null;
    MediaPlayer mediaPlayer = null;
    PlayerEventListener listener;

    MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);
    private MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeChangedListener(this);
    private MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new VideoBufferingListener(this);
    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    public OSVideoView(Context context) {
        super(context);
        initialize();
    }

    public OSVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize();
    }

    public OSVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        // Push buffers let MediaPlayer hand frames to the surface itself.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(false);
    }

    /*
     * Creates a new media player for the current uri and surface.
     */
    final void openVideo() {
        if ((uri == null) || (surfaceHolder == null)) {
            Logger.getInstance().log(3, "FW_MEDIA", "openVideo: No surface or Uri yet - wait");
            // not ready for playback just yet
            return;
        }
        // Tell the music playback service to pause
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        getContext().sendBroadcast(i);

        // Any earlier player is reset and released first, so only one MediaPlayer holds the
        // surface at a time.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            Logger.getInstance().log(3, "FW_MEDIA", "openVideo: Creating MediaPlayer reset duration to 0");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            // Cleared before preparing, so calls made in the meantime treat the player as not
            // ready.
            prepared = false;
            duration = 0;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            // Starts at 100, so a source that never sends buffering updates reports itself as
            // fully buffered.
            bufferPercent = 100;

            // URIs with the asset prefix are read from the app's assets: the prefix is stripped to
            // get the asset path, and the descriptor's offset and length select that entry inside
            // the package file.
            if (uri.toString().startsWith(AppConfig.ASSET_URI_PREFIX)) {
                AssetFileDescriptor afd = getContext().getAssets().openFd(uri.toString().substring(AppConfig.ASSET_URI_PREFIX.length()));
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                finally {
                    // MediaPlayer does not need the descriptor after setDataSource returns, so it
                    // is closed in every case, including when setDataSource throws.
                    afd.close();
                }
            }
            else {
                mediaPlayer.setDataSource(getContext(), uri);
            }

            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(audioStreamType);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation completes later through a callback; until then prepared stays false.
            mediaPlayer.prepareAsync();
        }
        catch (IOException ex) {
            Logger.getInstance().log(1, "FW_MEDIA", "Unable to open content: " + uri);
            Logger.getInstance().logException(1, "FW_MEDIA", ex);
        }
        catch (IllegalArgumentException ex) {
            Logger.getInstance().log(1, "FW_MEDIA", "Unable to open content: " + uri);
            Logger.getInstance().logException(1, "FW_MEDIA", ex);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            stopped = false;

            // The seek comes after start, so a position saved by pause or setAudioStreamType is
            // restored and then consumed by setting it to -1.
            if (seekPosition >= 0) {
                mediaPlayer.seekTo(seekPosition);
                seekPosition = -1;
            }

            startPending = false;
        }
        else {
            startPending = true;
        }
    }

    /**
     * Clears any pending start and saved position, so a new source begins from the start.
     */
    public void setVideoUri(Uri uri, int audioStreamType) {
        this.uri = uri;
        this.audioStreamType = audioStreamType;
        startPending = false;
        seekPosition = -1;
        openVideo();
    }

    @Override
    public void setDataSource(String path, int audioStreamType) {
        setVideoUri(Uri.parse(path), audioStreamType);
    }

    @Override
    public void pause() {
        if ((mediaPlayer != null) && prepared) {
            if (mediaPlayer.isPlaying()) {
                // Saving the position before pausing lets the next start resume from here.
                seekPosition = getCurrentPosition();
                mediaPlayer.pause();
            }
        }
        startPending = false;
    }

    @Override
    public void stopPlayback() {
        // The player is released and dropped, so a later start only sets startPending until a new
        // source is opened.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            stopped = true;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer != null) && prepared ? mediaPlayer.isPlaying() : false;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isScreenOnWhilePlaying() {
        return screenOnWhilePlaying;
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercent : 0;
    }

    public int getCurrentPosition() {
        // While playing, the player's own position is used; otherwise the saved seek position, or
        // 0 when none is pending.
        return (mediaPlayer != null) && prepared && mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition()
                : (seekPosition >= 0 ? seekPosition : 0);
    }

    public int getDuration() {
        if ((mediaPlayer != null) && prepared) {
            // Once a positive value is cached it is returned, so the player is only asked until it
            // reports a length.
            if (this.duration > 0)
                return duration;
            this.duration = mediaPlayer.getDuration();
            return duration;
        }
        else {
            return duration = 0;
        }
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Shrinks one side so the view keeps the video's aspect ratio within the space offered:
        // for a 640x360 video in 1000x1000, 640*1000 > 360*1000, so height becomes 360*1000/640 =
        // 562 while width stays 1000.
        if ((videoWidth > 0) && (videoHeight > 0)) {
            if (videoWidth * height > videoHeight * width) {
                height = videoHeight * width / videoWidth;
            }
            else if (videoWidth * height < videoHeight * width) {
                width = videoWidth * height / videoHeight;
            }
        }
        Logger.getInstance().log(3, "FW_MEDIA", "onMeasure: Setting dimentions " + width + ", " + height);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
        if (mediaPlayer != null) {
            // Reopening replaces the player, so its playing state and position are saved first;
            // openVideo leaves startPending and seekPosition untouched, so they still hold for the
            // new player.
            startPending = isPlaying();
            seekPosition = getCurrentPosition();
            openVideo();
        }
    }

    @Override
    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOnWhilePlaying) {
        this.screenOnWhilePlaying = screenOnWhilePlaying;
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(screenOnWhilePlaying);
        }
    }
}
