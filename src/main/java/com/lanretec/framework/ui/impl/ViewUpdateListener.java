/*
 * Timer callback that attaches the view captured at construction to the player, ignoring the value
 * it receives.
 */
package com.lanretec.framework.ui.impl;

import android.view.View;

import com.lanretec.framework.util.ValueListener;

class ViewUpdateListener implements ValueListener {
	final MediaPlaybackController player;
	final View view;
	ViewUpdateListener(MediaPlaybackController player, View view) {
		this.player = player;
		this.view = view;
	}
	@Override
	public void onValue(Object value) {
		player.attachView(view);
	}
}
