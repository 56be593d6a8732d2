package com.lanretec.framework.os;

/**
 * Receives an open and a close event.
 */
public interface Marker {
	void onOpen();

	void onClose();
}
