/*
 * Callback for media events, where each int event indexes eventNames: for example, 2 is
 * PM_END_OF_MEDIA and 11 is PM_DEVICE_IN_CALL.
 */
package com.lanretec.framework.ui;

public interface MediaEventListener {
	public static final String eventNames[] = new String[] {
			"PM_STARTED", "PM_STOPPED", "PM_END_OF_MEDIA",
			"PM_DEVICE_UNAVAILABLE", "PM_ERROR", "PM_RECORD_STARTED",
			"PM_RECORD_STOPPED", "PM_RECORD_ERROR",
			"PM_BUFFERING_STARTED", "PM_BUFFERING_STOPPED",
			"PM_DEVICE_INTERRUPTED", "PM_DEVICE_IN_CALL", "PM_NOTIFY",
			"PM_SPEAKER_SATE_CHANGE", "PM_CAMERA_FOCUS_LOST" };

	void onMediaEvent(int event);

}
