/*
 * Runs when rollerTimer fires. It settles the roller on its current index, plays "rolleroff" on
 * the dialog and reloads whichever tab is current, using the period the roller handlers stored.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class RollerDoneHandler implements ValueListener {
	final RevenuesScreen screen;
	
	RollerDoneHandler(RevenuesScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onValue(Object value) {
		screen.roller.setIndex(screen.roller.getIndex(), true);
		screen.app.dialogLayout.startAnimation("rolleroff", 250, null);
		if (screen.currentTab == screen.TAB_PURCHASES) {
			screen.loadPurchases();
		} else {
			screen.loadTransfers();
		}
	}
}
