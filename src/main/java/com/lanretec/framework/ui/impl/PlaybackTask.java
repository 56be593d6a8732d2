/*
 * Decode loop for the video player, run on its decode thread. It opens the stream with a 30-second
 * timeout armed, sizes the buffers and seeks or plays, then loops under the decodeThread monitor:
 * it waits while paused or buffering, applies seeks, fetches frames, paces them against the wall
 * clock, and renders video and writes audio. Listener callbacks are posted to mainHandler as small
 * tasks.
 */
package com.lanretec.framework.ui.impl;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.lanretec.framework.os.impl.Logger;

class PlaybackTask implements Runnable {
	final VideoPlayerView player;
	PlaybackTask(VideoPlayerView parent) { this.player = parent; }
	public void run() {
		// Set to 1 once onPrepared has been posted, by PlaybackStartTask or BufferingDoneTask, so
		// it is posted at most once per run.
		int notifiedStart = 0;
		double lastPts = -1;
		long bufferStart = 0;
		OpenTimeoutTask timeout = null;
		try {
			player.decoder = new FFmpegWrapper();
			timeout = new OpenTimeoutTask(this);
			// Armed before openDecoder so that an open blocking past 30000 ms still reports an
			// error; it is removed once open returns or throws.
			player.mainHandler.postDelayed(timeout, 30000L);
			Logger.getInstance().logFormat("VideoPlayer", "Opening {0}", new Object[]{player.dataPath});
			player.decoder.openDecoder(player.dataPath);
			player.mainHandler.removeCallbacks(timeout);
			if (player.running) {
				player.decoding = true;
				// Converts seconds to milliseconds, so 12.5 becomes 12500; a duration of zero or
				// less enables the audio-clock correction in the loop.
				player.durationMs = (int)(player.decoder.getDuration()*1000);
				Logger.getInstance().logFormat("VideoPlayer", "Duration: {0}", new Object[]{player.durationMs});
				player.bufferScale = 2;
				player.decoder.setMaxBufferInSec(player.bufferScale);
				player.readVideoSize();
				player.mainHandler.post(new VideoSizeTask(this));
				// The returned length sizes audioBuffer, so it must come before the allocation
				// below.
				int bufferLen = player.decoder.setupAudioOutput(player.sampleRate, 1, 16);
				if (player.sizeKnown) {
					player.setupOutput();
					player.sizeKnown = false;
				}
				player.audioBuffer = new byte[bufferLen];
				// A seek requested before the open replaces play. seekPosition is in milliseconds,
				// so 90500 seeks to 90.5 s, and -1 means no seek is pending.
				if (player.seekPosition != -1) {
					player.decoder.seek(player.seekPosition / 1000.0);
					player.seekPosition = -1;
				} else {
					player.decoder.play();
				}
			}
		}
		catch (Exception ex) {
			if (timeout != null) {
				player.mainHandler.removeCallbacks(timeout);
			}
			player.decoder.abort();
			player.decoder.close();
			player.decoder = null;
			ex.printStackTrace();
			player.mainHandler.post(new PlaybackErrorTask(this));
			return;
		}
		synchronized (player.decodeThread) {
			if (!player.running)
				return;
			try {
				long lastPtsSys = System.currentTimeMillis();
				Runnable resumeTask = null;
				while (player.running) {
					if (!player.playing && (player.durationMs > 0 || player.decoder.hasNextFrame()) && !player.decoder.isEof()) {
						player.decodeWaiting = true;
						if (resumeTask != null) {
							Logger.getInstance().logFormat("VideoPlayer", "Buffering...{0}%", new Object[]{player.getBufferPercentage()});
							// While buffering, the wait is capped at frameDelayMs so the buffer
							// level is rechecked; a plain pause waits until notified.
							player.decodeThread.wait(VideoPlayerView.frameDelayMs);
						} else {
							Logger.getInstance().log("VideoPlayer", "Paused");
							player.decodeThread.wait();
							Logger.getInstance().log("VideoPlayer", "unpaused");
						}
						player.decodeWaiting = false;
						if (!player.running)
							return;
						lastPts = -1;
						if (resumeTask != null) {
							long buffered = System.currentTimeMillis() - bufferStart;
							double bufferedTime = player.decoder.getBufferInSec();
							// Buffering ends once a frame is ready and the buffered seconds exceed
							// the wait so far, reach bufferScale, or are negative. For example,
							// after 1500 ms with 1.6 s buffered, 1600 > 1500 and playback resumes.
							if (player.decoder.hasNextFrame() &&
								((bufferedTime * 1000 > buffered) || (bufferedTime >= player.bufferScale) || (bufferedTime < 0.0))) {
								Logger.getInstance().logFormat("VideoPlayer", "Buffering complete (decoder has {0}),waited {1}", new Object[]{String.valueOf(bufferedTime), String.valueOf(buffered)});
								player.mainHandler.post(resumeTask);
								resumeTask = null;
								if (notifiedStart == 0) {
									notifiedStart = 1;
									player.mainHandler.post(new BufferingDoneTask(this));
								}
							}
						}
						continue;
					}
					if (player.seekPosition != -1) {
						Logger.getInstance().log("VideoPlayer", "Seeking");
						player.playing = false;
						player.mainHandler.post(new SeekStartTask(this));
						player.decoder.seek(player.seekPosition / 1000.0);
						player.seekPosition = -1;
						// Pausing and flushing drops audio queued from the old position, and both
						// clocks are reset before SeekDoneTask waits for the buffer to refill.
						player.audioTrack.pause();
						player.audioTrack.flush();
						lastPts = -1;
						player.audioClock = -1;
						resumeTask = new SeekDoneTask(this);
						bufferStart = System.currentTimeMillis();
						continue;
					}
					if (notifiedStart == 0) {
						notifiedStart = 1;
						player.mainHandler.post(new PlaybackStartTask(this));
					}
					if (player.sizeKnown) {
						player.setupOutput();
						player.sizeKnown = false;
					}
					// Fills the output, audio and size buffers: a nonzero sizeBuffer[0] means
					// there is a video frame, and sizeBuffer[1] is the audio byte count. A return
					// of 0 or more is the frame time in seconds, -2 is an underrun, and any other
					// negative means end of media.
					double time = player.decoder.fetchNextFrame(player.outputBuffer, player.audioBuffer, player.sizeBuffer);
					if ((time >= 0) && (player.durationMs <= 0)) {
						if (player.audioClock == -1) {
							player.audioClock = time;
						}
						// The clock advances by the audio written at 2 bytes per sample, so 4410
						// bytes at 44100 Hz adds 0.05 s; a pts more than 4 s ahead resyncs the
						// clock and drops the pacing reference.
						player.audioClock += player.sizeBuffer[1] / (player.sampleRate * 2.0);
						if ((time - player.audioClock) > 4.0) {
							Logger.getInstance().logFormat("VideoPlayer", "pts jump: pts {0}, master {1}", new Object[]{String.valueOf(time), String.valueOf(player.audioClock)});
							player.audioClock = time;
							lastPts = -1;
						}
					}
					if (time >= 0) {
						if (lastPts != -1) {
							// lastPts and lastPtsSys stay on the reference frame, so delay is this
							// frame's pts offset minus the wall time elapsed. With a reference of
							// 10.0 and this frame at 10.5, fetched 200 ms later, the delay is 300
							// ms.
							long delay = (long)((time - lastPts) * 1000 - (System.currentTimeMillis() - lastPtsSys));
							if (delay < 0) delay = 0;
							// wait until the frame is due
							while (delay > 0 && player.playing) {
								// Waits in slices of at most 500 ms so a stop or pause is noticed.
								// Subtracting a full 500 ends the loop after a shorter slice, so
								// 300 becomes -200, and an interrupt retries without subtracting.
								try { player.decodeThread.wait(delay>500 ? 500 : delay); } catch (InterruptedException ex) { continue; }
								delay -= 500;
								if (!player.running)
									return;
							}
							if (!player.running)
								return;
							// timing stays relative to the first frame since the last reset
							time = lastPts;
						} else {
							lastPtsSys = System.currentTimeMillis();
						}
						if (player.playing) {
							if (player.sizeBuffer[0] != 0) {
								player.renderFrame();
							}
							if (player.audioTrack.getStreamType() != player.streamType) {
								player.audioTrack.stop();
								player.audioTrack.release();
								player.audioTrack = null;
								int bufferLen = AudioTrack.getMinBufferSize(player.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
								player.audioTrack = new AudioTrack(player.streamType,
									player.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT, bufferLen,
									AudioTrack.MODE_STREAM);
							}
							// The first frame after a stop starts the track, then its audio is
							// written like every frame's.
							if (player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
								player.audioTrack.play();
							}
							player.audioTrack.write(player.audioBuffer, 0, player.sizeBuffer[1]);
						} else if (player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
							player.audioTrack.pause();
						}
						lastPts = time;
						resumeTask = null;
					} else if (time == -2) {
						Logger.getInstance().log("VideoPlayer", "Buffer underrun");
						player.playing = false;
						player.audioTrack.pause();
						player.mainHandler.post(new BufferUnderrunTask(this));
						resumeTask = new BufferResumeTask(this);
						bufferStart = System.currentTimeMillis();
						try { Thread.sleep(VideoPlayerView.frameDelayMs); }
						catch (InterruptedException ex) {}
					} else {
						resumeTask = null;
						Logger.getInstance().log("VideoPlayer", "End of media");
						player.audioTrack.pause();
						player.decoder.pause();
						player.mainHandler.post(new EndOfMediaTask(this));
						player.playing = false;
						if (player.durationMs == 0) {
							player.running = false;
						}
					}
				}
			} catch (Exception ex) {
				// The decoder is aborted and closed before it is dropped.
				if (player.decoder != null) {
					player.decoder.abort();
					player.decoder.close();
				}
				player.decoder = null;
				ex.printStackTrace();
				player.mainHandler.post(new OpenErrorTask(this));
			}
		}
	}
}
