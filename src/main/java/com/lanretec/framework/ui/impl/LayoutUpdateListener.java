/*
 * Timer callback that lays out the player's container through the GestureDisplay instance cast to
 * AppContext. It does nothing until both container and containerParams exist.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.impl.AppContext;
import com.lanretec.framework.util.ValueListener;

class LayoutUpdateListener implements ValueListener {
	final MediaPlaybackController player;
	LayoutUpdateListener(MediaPlaybackController player) {
		this.player = player;
	}
	public void onValue(Object value) {
		if (player.container != null && player.containerParams != null) {
			AppContext ctx = (AppContext)GestureDisplay.instance();
			// scaleMode 0 uses the player's own margins and media size; any other mode uses the
			// container's layout params. In both cases the second argument is true while the
			// player is not suspended.
			if (player.scaleMode == 0) {
				ctx.layoutView(player.container, !player.isSuspended(), player.marginX, player.marginY, player.mediaWidth, player.mediaHeight);
			} else {
				ctx.layoutView(player.container, !player.isSuspended(), player.containerParams.leftMargin, player.containerParams.topMargin, player.containerParams.width, player.containerParams.height);
			}
		}
	}
}
