/*
 * Delivers a posted event to its listener only while the message's task is still the player's
 * pendingTask, so events from replaced or released plays are dropped. destroy cancels its queued
 * messages.
 */
package com.lanretec.framework.ui;

import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;

class PlayerEventTask extends MessageHandler {
	final MediaPlayerBase player;
	MediaEventListener listener;

	PlayerEventTask(MediaPlayerBase player, MediaEventListener listener) {
		this.player = player;
		this.listener = listener;
	}

	@Override
	public void destroy() {
		MessageDispatcher.cancel(this);
	}

	@Override
	public void handle(Object msg) {
		MediaEventMessage m = (MediaEventMessage) msg;
		PlayerEventTask task = m.task;

		if (listener != null && task == player.pendingTask) {
			listener.onMediaEvent(m.event);
		}

	}

}
