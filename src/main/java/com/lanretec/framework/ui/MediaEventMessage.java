/*
 * Pairs an event index with the task it was posted for.
 */
package com.lanretec.framework.ui;

class MediaEventMessage {
	int event;
	PlayerEventTask task;

	MediaEventMessage(int event, PlayerEventTask task) {
		this.event = event;
		this.task = task;
	}
}
