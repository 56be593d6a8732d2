/*
 * While the roller moves (value 3 on "roller"), stores the picked month index, relabels the month
 * button and schedules rollerTimer for 3000, whose callback closes the roller and reloads.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class MonthRollerHandler extends InputHandler {
	final RevenuesScreen screen;
	
	MonthRollerHandler(RevenuesScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		if (value == 3 && (cmd.equals("roller"))) {
			screen.purchaseMonth = screen.roller.getIndex();
			screen.monthButton.setText(screen.monthLabels[screen.roller.getIndex()]);
			screen.rollerTimer.schedule(3000);
		} else {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}
}
