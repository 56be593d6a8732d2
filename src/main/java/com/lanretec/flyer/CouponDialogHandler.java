/*
 * Runs a coupon redeem dialog that needs two taps on "redeem". The first tap logs an event and
 * swaps the text to a confirmation prompt. The second tap dismisses the dialog if it is still the
 * one shown, logs again and notifies the listener with action 0. On reset, the scroll shades are
 * shown again when the details list is not at its scroll limit.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;

class CouponDialogHandler extends InputHandler {
	final AppSell app;
	final LayoutContainerItem details;
	final LayoutTextItem text;
	final ItemHandler listener;
	/**
	 * Set by the first redeem tap and not cleared by reset, so every later tap counts as the
	 * confirmation.
	 */
	boolean redeemTapped;
	
	CouponDialogHandler(AppSell app, LayoutContainerItem details,
		LayoutTextItem text, ItemHandler listener) {
		this.app = app;
		this.redeemTapped = false;
		this.details = details;
		this.text = text;
		this.listener = listener;
	}
	
	@Override
	public void reset() {
		LayoutContainerItem list = 
			(LayoutContainerItem) details.findItem("details");
		
		// The shades are only turned on here, never off, and only while the list can still scroll.
		if (list.getScrollY() != list.getScrollLimit()) {
			LayoutItem item = details.findItem("top_scroll_shade");
			if (item != null) item.setVisible(true);
			item = details.findItem("bottom_scroll_shade");
			if (item != null) item.setVisible(true);
		}
		
		super.reset();
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		if (value == 2 && (cmd.equals("redeem"))) {
			if (!redeemTapped) {
				app.appModel.logEvent("coupon redeem tapped once", 1);
				text.setText("!TXT_COUPON_DIALOG_CONFIRM");
				redeemTapped = true;
			} else {
				if (app.dialogLayout == details) {
					app.dismissDialog(true);
				}
				app.appModel.logEvent("coupon redeem tapped twice", 1);
				if (listener != null) listener.onAction(0, null);
			}
		} else {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}
}
