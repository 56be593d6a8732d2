package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.MediaPlayerBase;
import com.lanretec.framework.ui.UiApplication;
import com.lanretec.framework.util.DelayedCallback;

/**
 * The Android player of the UI process. Plays a file, a URL or a raw resource (a plain name such
 * as "inapp.mp3") through MediaPlayer, with the audio route chosen by its AudioRouter; a video or
 * recorder view set on it is laid out over the display.
 */
public class MediaPlaybackController extends MediaPlayerBase {
	/** True while playing */
	boolean playbackActive;
	boolean prepared;
	/** Starts playing once prepared */
	boolean autoPlay;
	/** True when the output goes to the speaker */
	boolean speakerOn;
	boolean fallbackVideo;
	int streamType = AudioManager.STREAM_MUSIC;
	/** The position to resume at once prepared, -1 for none */
	int resumePosition = -1;
	int marginX, marginY, mediaWidth, mediaHeight, scaleMode;
	/** The tag of the playback's events */
	Object userTag;
	MediaPlayer mediaPlayer;
	VideoPlayer videoView;
	RecorderView recorderView;
	AudioRouter audioRouter;
	View container;
	ViewGroup.MarginLayoutParams containerParams;
	final DelayedCallback layoutTimer = new DelayedCallback(new LayoutUpdateListener(this));

	private String source;

	@Override
	protected void openSource(String path, String mime, Object tag) {
		userTag = tag;
		source = path;
		// Created once and kept for later sources.
		if (audioRouter == null) {
			audioRouter = new AudioRouter(this, new PlayerStreamListener(this));
		}
		prepareAndPlay(true);
	}

	/**
	 * Prepares the current source on a new MediaPlayer.
	 * 
	 * @param play true to start playing once prepared
	 */
	void prepareAndPlay(boolean play) {
		Context context = AppContextHolder.getContext();
		autoPlay = play;
		// Cleared before the new player exists, so queryPosition answers 0 until it is prepared
		// again.
		prepared = false;
		// Read from the router each time, since setAudioStreamType has to come before prepare.
		streamType = audioRouter.getAudioStreamType();
		mediaPlayer = new MediaPlayer();
		MediaPlayerListener listener = new MediaPlayerListener(this, userTag);
		mediaPlayer.setOnPreparedListener(listener);
		mediaPlayer.setOnCompletionListener(listener);
		mediaPlayer.setOnErrorListener(listener);
		mediaPlayer.setOnBufferingUpdateListener(listener);
		mediaPlayer.setAudioStreamType(streamType);
		try {
			// A scheme or an absolute path is used as a URI; anything else is a raw resource name.
			if (source.indexOf("://") >= 0 || source.startsWith("/")) {
				mediaPlayer.setDataSource(context, Uri.parse(source));
			} else {
				// The name is cut at the first dot: "inapp.mp3" becomes raw/inapp, and "a.b.mp3"
				// becomes raw/a.
				int dot = source.indexOf('.');
				mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/"
						+ (dot < 0 ? source : source.substring(0, dot))));
			}
			// Preparation runs asynchronously; the listener is told when it is ready or when it
			// fails.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.getInstance().log(2, "FW_MEDIA", e);
			// Event 4 reports that the source could not be set or prepared.
			notifyMediaEvent(4, userTag);
		}
	}

	/**
	 * @param speaker true to play through the speaker
	 */
	@Override
	public void setPlaying(boolean speaker) {
		speakerOn = speaker;
		if (audioRouter != null) {
			audioRouter.applySpeakerRouting(speaker);
		}
	}

	@Override
	protected void pause() {
		// Only a player that is playing is paused, so one that is still preparing is not touched.
		if (mediaPlayer != null && playbackActive) {
			mediaPlayer.pause();
		}
		if (videoView != null) {
			videoView.pause();
		}
		playbackActive = false;
		notifyStateChanged();
	}

	@Override
	protected void stopOutput() {
		if (mediaPlayer != null && playbackActive) {
			mediaPlayer.stop();
			// Event 1 is sent only when playback was actually stopped.
			notifyMediaEvent(1, userTag);
		}
		if (videoView != null) {
			videoView.stopPlayback();
		}
		playbackActive = false;
		notifyStateChanged();
	}

	@Override
	protected void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Set to null so later pause, stop and position calls skip the released player.
			mediaPlayer = null;
		}
		prepared = false;
		releaseAudioResources();
	}

	@Override
	protected int queryPosition() {
		// A player that is not prepared yet reports position 0.
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * @return 1 while playing, else 0
	 */
	@Override
	public int getStatus() {
		return playbackActive ? 1 : 0;
	}

	boolean isRepeat() {
		return getRepeat();
	}

	void requestAudioFocus() {
		AudioManager audio = (AudioManager)AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Transient focus is requested with no listener, so a loss of focus is not reported back
		// here.
		audio.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	void releaseAudioResources() {
		AudioManager audio = (AudioManager)AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Abandoned with null, the same listener the request used.
		audio.abandonAudioFocus(null);
		if (audioRouter != null) {
			audioRouter.release();
		}
	}

	/**
	 * Keeps the screen on while playing.
	 */
	void notifyStateChanged() {
		Activity activity = OSUIApplication.getCurrentActivity();
		if (activity != null) {
			// Window changes have to run on the UI thread.
			activity.runOnUiThread(playbackActive ? new ScreenOnRunnable(this, activity) : new ScreenOffRunnable(this, activity));
		}
	}

	boolean isSuspended() {
		return UiApplication.getApplication() != null && UiApplication.getApplication().isSuspended();
	}

	void scheduleVisibilityCheck() {
		layoutTimer.schedule(0);
	}

	int getBufferPercentage() {
		// Audio-only playback reports that it is fully buffered.
		return videoView != null ? videoView.getBufferPercentage() : 100;
	}

	/**
	 * Puts a video or recorder view into the player's frame over the display.
	 */
	void attachView(View view) {
		if (container == null) {
			container = new VideoFrameLayout(this, AppContextHolder.getContext());
		}
		// A view that already has a parent is not added again, since addView would throw.
		if (view != null && view.getParent() == null) {
			((ViewGroup)container).addView(view);
		}
		layoutTimer.schedule(0);
	}
}
