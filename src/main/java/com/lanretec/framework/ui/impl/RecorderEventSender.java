/*
 * Maps recorder errors to media event 7 and stops to event 14 on the owner, always with the tag
 * given at construction.
 */
package com.lanretec.framework.ui.impl;

class RecorderEventSender {
	final MediaPlaybackController owner;
	private Object tag;
	public RecorderEventSender(MediaPlaybackController owner, Object tag) {
		this.owner = owner;
		this.tag = tag;
	}
	
	public void onRecordError() {
		owner.notifyMediaEvent(7, tag);
	}
	
	public void onRecordStop() {
		owner.notifyMediaEvent(14, tag);
	}
}
