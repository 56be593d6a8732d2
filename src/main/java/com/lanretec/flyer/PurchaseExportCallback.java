/*
 * Ends a purchase export request: for any result the wait dialog is closed and the export note is
 * shown.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

class PurchaseExportCallback implements DataListener {
	final RevenuesScreen screen;
	
	PurchaseExportCallback(RevenuesScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onData(int result, Hashtable object) {
		// do not display any error message
		screen.app.dismissWait();
		screen.app.showNoteSimple("!TXT_REVENUES_EXPORT_NOTE");
	}
}
