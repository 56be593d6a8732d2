/*
 * Maps UI commands of type 2 to manager actions: back, help (request 64), opening the options menu
 * panel, and numbered menu-bar actions. Returns whether the command was handled; any other type or
 * command returns false.
 */
package com.lanretec.framework.ui.impl;

import android.view.KeyEvent;
import android.view.Window;

import com.lanretec.framework.ui.layout.InputHandler;

class MenuKeyListener extends InputHandler {
	
	final OSUIManager manager; 
	
	MenuKeyListener(OSUIManager manager) {
		this.manager = manager;
	}
	
	
	@Override
	public boolean onCommand(String command, int type) {
		if (type == 2) {
			if (command.equals("app_back")) {
				return manager.handleBack();
			}
			else if (command.equals("app_help")) {
				return manager.handleRequest(64);
			}
			else if (command.equals("app_menu")) {
				manager.getActivity().getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				return true;
			}
			else if (command.startsWith("menu_bar_action_")) {
				// Splitting "menu_bar_action_3" gives an empty string and "3", so items[1] is the
				// action number; a suffix that is not a number makes Integer.valueOf throw.
				String[] items = command.split("menu_bar_action_");
				manager.onMenuAction(Integer.valueOf(items[1]));
				return true;
			}
		}

		return false;
	}	
}
