/*
 * Base for media players that keeps the shared play and record state and routes media events to
 * listeners. startPlay decides whether the calling thread may take over the player. It then stops
 * and releases any earlier source, wraps the listener in a PlayerEventTask and asks the subclass
 * to open the source. Subclasses report progress through notifyMediaEvent, which updates the idle,
 * playing or recording state and posts the event to the task that came with it. pendingTask ties
 * position, stop and release calls to the thread that started the current play.
 */
package com.lanretec.framework.ui;

import com.lanretec.framework.os.PhoneState;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.PhoneStateFactory;
import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;

public abstract class MediaPlayerBase {
	protected MediaEventListener listener;
	private boolean playing;
	private boolean stopRequested;
	private boolean repeat;
	private PhoneState phoneState = PhoneStateFactory.getInstance();

	/**
	 * playFile passes this default listener, which stops the player at end of media.
	 */
	public MediaPlayerBase() {
		listener = new PlayerStopListener(this);
	}

	// phone status 4 means no call is in progress
	private boolean isPhoneBusy() {
		int connectionState = phoneState.getPhoneStatus();
		Logger.getInstance().log("FW_MEDIA", "phone status " + connectionState);
		return connectionState != 4;
	}

	/**
	 * Only events posted for this task reach a listener, so replacing or clearing it makes queued
	 * events for the old task get dropped.
	 */
	PlayerEventTask pendingTask;
	// 0: idle, 1: playing, 2: recording
	private int state = 0;

	public void notifyMediaEvent(int event, Object data) {
		// Example: event 0 sets playing, and a later 2 returns to idle. A 2 that arrives while
		// recording leaves state at 2, and events not listed leave state alone.
		switch (event) {
		case 0:
			state = 1;
			break;
		case 1:
		case 2:
		case 4:
			if (state == 1)
				state = 0;
			break;
		case 5:
			state = 2;
			break;
		case 6:
		case 7:
			if (state == 2)
				state = 0;
			break;
		}
		// data must be a PlayerEventTask, and event must index eventNames, from 0 to 14.
		if (data != null) {
			Logger.getInstance().log(
					3,
					"FW_MEDIA",
					"Media notifyListener "
							+ MediaEventListener.eventNames[event]);
			MessageDispatcher.post((MessageHandler) data,
					new MediaEventMessage(event, (PlayerEventTask) data));
		}
	}

	public void releaseListener(MediaEventListener listener) {
		// The task is cleared only when called from the owning thread and only for the listener
		// that the task wraps.
		if (pendingTask != null
				&& pendingTask.getThreadName().equals(
						Thread.currentThread().getName())
				&& pendingTask.listener == listener) {
			pendingTask = null;
		}
	}

	protected abstract void openSource(String path, String mime, Object data);

	public void setStopRequested(boolean stop) {
		stopRequested = stop;
	}

	public boolean getPlaying() {
		return playing;
	}

	public boolean playFile(String path) {
		int ps = PhoneStateFactory.getInstance().getPhoneStatus();
		if (path == null || getStatus() != 0
				|| ps != 4)
			return false;

		setPlaying(true);
		setStopRequested(false);
		return playAmr(path, listener, true);
	}

	public boolean playAmr(String path, MediaEventListener listener,
			boolean force) {
		return startPlay(path, "audio/amr", listener, force);
	}

	public boolean startPlay(String path, String mime,
			MediaEventListener listener, boolean force) {
		Logger.getInstance().log(3, "FW_MEDIA", "startPlay");
		boolean phoneBusy = isPhoneBusy();
		boolean res = false;

		String threadName = Thread.currentThread().getName();

		// A pending task owned by another thread blocks the call, which returns false with nothing
		// changed, unless force is set.
		if (force || (pendingTask == null || pendingTask.getThreadName().equals(threadName))) {
			if (!phoneBusy) {
				stopOutput();
				release();
			}

			stopRequested = false;
			repeat = false;
			pendingTask = null;

			if (listener != null) {
				pendingTask = new PlayerEventTask(this, listener);
			}

			// During a call the old output is not stopped and nothing opens; a listener, if any,
			// gets event 11.
			if (phoneBusy) {
				// PM_DEVICE_IN_CALL
				notifyMediaEvent(11,
						pendingTask);
				res = false;
			}
			else {
				openSource(path, mime, pendingTask);
				res = true;
			}
		}

		return res;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public boolean getStopRequested() {
		return stopRequested;
	}

	public abstract void setPlaying(boolean playing);

	public boolean getRepeat() {
		return repeat;
	}

	/**
	 * Only a recording is paused, since the base pauseRecord throws for players that cannot record.
	 */
	public void resetAll() {
		pause();
		if (state == 2)
			pauseRecord();
		onReset();
	}

	public void close() {
		state = 0;
		Logger.getInstance().log(3, "FW_MEDIA", "close start");
		stopOutput();
		release();
		onClose();
		Logger.getInstance().log(3, "FW_MEDIA", "close end");
	}

	protected abstract void pause();

	protected abstract void stopOutput();

	protected void pauseRecord() {
		throw new UnsupportedOperationException(
				"Pause/Resume record is not supported");
	}

	protected abstract void release();

	protected abstract int queryPosition();

	public int getPosition() {
		// Other threads get 0 while a task owned by another thread is pending.
		if (pendingTask == null
				|| pendingTask.getThreadName().equals(
						Thread.currentThread().getName()))
			return queryPosition();
		return 0;
	}

	public void stopPlayer() {
		Logger.getInstance().log(3, "FW_MEDIA", "stopPlayer");
		if (pendingTask == null
				|| pendingTask.getThreadName().equals(
						Thread.currentThread().getName()))
			stopOutput();
	}

	public abstract int getStatus();

	public void onReset() {
	}

	public void onClose() {
	}

}
