package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.ListEntry;

import java.util.Vector;

/**
 * The owner's menu on the main screen's toolbar: the revenues dialog and the withdrawal account.
 */
class OwnerMenuListener extends ItemHandler {
	final AppSell app;
	final Vector entries = new Vector();

	OwnerMenuListener(AppSell app) {
		this.app = app;
		// Entry order decides the action: index 0 opens revenues, any other opens the account.
		entries.addElement(new ListEntry(null, new String[]{"!TXT_MENU_REVENUES"}));
		entries.addElement(new ListEntry(null, new String[]{"!TXT_MENU_LINK_ACCOUNT"}));
	}

	@Override
	public boolean onAction(int code, Object item) {
		// The chosen dialog replaces the menu.
		if (code == 0 && entries.indexOf(item) == 0) {
			app.showRevenuesDialog(null);
		} else if (code == 0) {
			app.showLinkAccountDialog();
		}
		return true;
	}
}
