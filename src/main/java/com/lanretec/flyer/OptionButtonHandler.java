/*
 * Handles dialog buttons named "option" plus a number. The number is passed to the listener as
 * action 0, and the dialog is dismissed only if the listener agrees and panel is still shown.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class OptionButtonHandler extends InputHandler {
	final AppSell app;
	final ItemHandler listener;
	final LayoutContainerItem panel;
	
	OptionButtonHandler(AppSell app, ItemHandler listener, LayoutContainerItem panel) {
		this.app = app;
		this.listener = listener;
		this.panel = panel;
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		if (value == 2 && (cmd.startsWith("option"))) {
			// For "option2" the suffix "2" gives index 2; an empty or non-numeric suffix makes
			// Integer.parseInt throw NumberFormatException.
			int index = Integer.parseInt(cmd.substring("option".length()));
			if (listener == null || listener.onAction(0, new Integer(index))) {
				if (app.dialogLayout == panel) {
					app.dismissDialog(true);
				}
			}
		} else {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}
}
