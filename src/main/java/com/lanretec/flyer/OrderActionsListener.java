package com.lanretec.flyer;

import com.lanretec.framework.util.StringUtil;

/**
 * The owner's actions on one order, opened from a buyer row of the coupon info dialog: mark a
 * shipping order processed or shipped, and block or unblock the customer who bought it.
 */
class OrderActionsListener extends com.lanretec.framework.ui.ItemHandler {
	final AppSell app;
	final Purchase purchase;

	OrderActionsListener(AppSell app, Purchase purchase) {
		this.app = app;
		this.purchase = purchase;
	}

	static boolean show(AppSell app, Purchase purchase) {
		// The block button's label follows whether the customer is blocked right now.
		String block = app.appModel.isBlocked(purchase.getCustId()) ? "!TXT_ORDER_UNBLOCK" : "!TXT_ORDER_BLOCK";
		String[] actions = purchase.isShipping() ? new String[]{"!TXT_ORDER_PROCESSED", "!TXT_ORDER_SHIPPED", block} : new String[]{block};
		return app.showOptionsDialog(purchase.getTitle(), null, null, actions, "!TXT_CANCEL", new OrderActionsListener(app, purchase));
	}

	@Override
	public boolean onAction(int code, Object item) {
		// Only code 0 with an Integer item is a chosen button; anything else does nothing.
		if (code == 0 && item instanceof Integer) {
			// without shipping, the one button is block/unblock
			int action = ((Integer) item).intValue() + (purchase.isShipping() ? 0 : 2);
			// Actions 0 and 1 send coupon status action + 2, so Shipped (1) sends 3; action 2
			// toggles the block.
			if (action < 2) {
				app.appModel.changeCouponStatus(purchase, action + 2, StringUtil.formatMessage(action == 0 ? "!TXT_ORDER_PROCESSED_NOTIF" : "!TXT_ORDER_SHIPPED_NOTIF", new Object[]{purchase.getTitle()}), null);
			} else {
				app.appModel.blockUser(purchase.getCustId(), !app.appModel.isBlocked(purchase.getCustId()), null);
			}
		}
		return true;
	}
}
