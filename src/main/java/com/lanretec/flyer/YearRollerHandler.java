/*
 * While the roller moves in year mode, sets purchaseYear to firstYear plus the roller index and
 * relabels the year button. The month is left unchanged. It then schedules rollerTimer for 3000 to
 * close the roller and reload.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class YearRollerHandler extends InputHandler {
	final RevenuesScreen screen;
	
	YearRollerHandler(RevenuesScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		if (value == 3 && (cmd.equals("roller"))) {
			screen.purchaseYear = screen.roller.getIndex() + screen.firstYear;
			screen.yearButton.setText(screen.yearLabels[screen.roller.getIndex()]);
			screen.rollerTimer.schedule(3000);
		} else {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}
}
