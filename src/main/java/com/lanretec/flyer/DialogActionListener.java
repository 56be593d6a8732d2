/*
 * Handles taps in a generic popup. The positive and negative buttons call the handler with 0 or 1
 * and the stored value. The popup is dismissed when the handler returns true, or when there is no
 * handler. Text starting with http, mailto: or tel: is passed to the platform to open, compose or
 * dial. Anything else goes to the base handler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutContainerItem;

class DialogActionListener extends com.lanretec.framework.ui.layout.InputHandler {
	final AppSell screen;
	final String negativeLabel;
	final String positiveLabel;
	final com.lanretec.framework.ui.ItemHandler handler;
	final Object value;
	final LayoutContainerItem popup;
	DialogActionListener(AppSell screen, String positiveLabel, String negativeLabel, com.lanretec.framework.ui.ItemHandler handler, Object value, LayoutContainerItem popup) {
		this.screen = screen;
		this.positiveLabel = positiveLabel;
		this.negativeLabel = negativeLabel;
		this.handler = handler;
		this.value = value;
		this.popup = popup;
	}

	@Override
	public boolean onCommand(String input, int type) {
		if (type == 2) {
			// With no negative label, the negative button counts as positive and reports 0.
			if ((this.positiveLabel != null && input.equals("positive")) || (this.negativeLabel == null && input.equals("negative"))) {
				if (this.handler == null || this.handler.onAction(0, this.value)) {
					// Dismisses only if this popup is still the current dialog, so a dialog the
					// handler opened meanwhile stays up.
					if (this.screen.dialogLayout == this.popup) this.screen.dismissDialog(true);
				}
				return true;
			} else if (this.negativeLabel != null && input.equals("negative")) {
				if (this.handler == null || this.handler.onAction(1, this.value)) {
					if (this.screen.dialogLayout == this.popup) this.screen.dismissDialog(true);
				}
				return true;
			} else if (input.toLowerCase().startsWith("http")) {
				com.lanretec.framework.os.impl.Platform.openUrl(input);
				return true;
			} else if (input.toLowerCase().startsWith("mailto:")) {
				// Only the text after the prefix is passed on.
				com.lanretec.framework.os.impl.Platform.sendMessage(4, input.substring("mailto:".length()), null, null, null, null);
				return true;
			} else if (input.toLowerCase().startsWith("tel:")) {
				com.lanretec.framework.os.impl.Platform.dial(input.substring("tel:".length()), 0);
				return true;
			}
		}
		return super.onCommand(input, type);
	}
}
