/*
 * While the roller moves in transfer-year mode, maps roller index i to year firstYear + i,
 * relabels the transfer year button and schedules rollerTimer for 3000. Example: index 2 gives
 * firstYear + 2.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class TransferYearRollerHandler extends InputHandler {
	final RevenuesScreen screen;
	
	TransferYearRollerHandler(RevenuesScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		if (value == 3 && (cmd.equals("roller"))) {
			screen.transferYear = screen.roller.getIndex() + screen.firstYear;
			screen.transferYearButton.setText(screen.yearLabels[screen.roller.getIndex()]);
			screen.rollerTimer.schedule(3000);
		} else {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}
}
