/*
 * Contract for a recorder UI that shows, hides, attaches and exposes its View.
 */
package com.lanretec.framework.ui.impl;

import android.view.View;

interface RecorderView {
	void show();
	void hide();
	void attach();
	void detach();
	
	View getView();
	void setListener(RecorderEventListener listener);
}
