/*
 * Passes the text-edit dialog's result to handler: the text of the text_edit field on action 0,
 * and null on any other action. It always returns true.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutTextEditItem;

class TextEditResultListener extends com.lanretec.framework.ui.ItemHandler {
	final AppSell screen;
	final  com.lanretec.framework.ui.ItemHandler handler;
	TextEditResultListener(AppSell screen, com.lanretec.framework.ui.ItemHandler handler) {this.handler = handler; this.screen = screen;}

	@Override
	public boolean onAction(int action, Object source) {
		if (action == 0) {
			String val = ((LayoutTextEditItem) this.screen.dialogLayout.findItem("text_edit")).getText();
			this.handler.onAction(action, val);
		} else {
			this.handler.onAction(action, null);
		}
		return true;
	}
}
