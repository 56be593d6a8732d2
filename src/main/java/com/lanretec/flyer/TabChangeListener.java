/*
 * Fired by refreshTimer. It reads the selection from the tab strip when the strip is the passed
 * value, otherwise from the tab bar. It switches tab when the index is non-negative and differs
 * from the current tab.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class TabChangeListener implements ValueListener {
	final RevenuesScreen screen;

	TabChangeListener(RevenuesScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onValue(Object value) {
		// user just tapped the tabs
		int index = (value == screen.tabStrip) ? 
			screen.tabStrip.getSelectedIndex() : screen.tabBar.getSelectedIndex();
		if (index >= 0 && index != screen.currentTab) {
			screen.selectTab(index);
		}
	}
}
