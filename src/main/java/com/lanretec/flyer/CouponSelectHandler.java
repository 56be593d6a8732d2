/*
 * Starts the redeem flow for a purchase picked from a list, where item is the purchase id. A
 * purchase with a shipping address loads the customer's messages and then opens the room;
 * otherwise the redeem dialog is shown.
 */
package com.lanretec.flyer;

class CouponSelectHandler extends com.lanretec.framework.ui.ItemHandler {
	final AppSell screen;
	CouponSelectHandler(AppSell screen) {this.screen = screen;}
	@Override
	public boolean onAction(int code, Object item) {
		if (code == 0) {
			Purchase p = this.screen.appModel.getPurchaseById((String) item);
			// Ids that match no purchase are ignored.
			if (p != null) {
				if (p.hasShippingAddress()) {
					this.screen.showWaitDialog(null);
					this.screen.appModel.loadMessage(this.screen.appModel.getCustId(), new RedeemDoneCallback(this));
				} else {
					this.screen.showCouponRedeemDialog(p, false, new CouponPromptListener(this));
				}
			}
		}
		return true;
	}
}
