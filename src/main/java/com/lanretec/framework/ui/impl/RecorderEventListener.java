/*
 * Events a RecorderView reports through setListener: a recording error or a stop.
 */
package com.lanretec.framework.ui.impl;

interface RecorderEventListener {
	void onRecordError();

	void onRecordStop();
}
