/*
 * When a touch on the tab strip is released, schedules the revenues refresh timer with the strip
 * as value, and TabChangeListener then reads the strip's selection.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class DelayedRefreshHandler extends InputHandler {
	final RevenuesScreen screen;
	
	DelayedRefreshHandler(RevenuesScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onRelease() {
		screen.refreshTimer.schedule(10, screen.tabStrip);
	}
}
