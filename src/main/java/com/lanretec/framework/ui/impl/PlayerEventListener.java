/*
 * Callbacks a VideoPlayer reports to its owner; PlayerCallbacks implements them for the
 * controller.
 */
package com.lanretec.framework.ui.impl;

interface PlayerEventListener {
	void onCompletion();
	void onVideoSizeChanged(int width, int height);
	void onError();
	void onPrepared();
	void onBufferingStart();
	void onBufferingEnd();
}
