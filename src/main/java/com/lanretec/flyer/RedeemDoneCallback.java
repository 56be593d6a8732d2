/*
 * Ignores the result code: it hides the wait dialog and opens the customer's room.
 */
package com.lanretec.flyer;

class RedeemDoneCallback implements ResultCallback {
	final CouponSelectHandler parent;
	RedeemDoneCallback(CouponSelectHandler parent) { this.parent = parent; }

	@Override
	public void onResult(int reason) {
		this.parent.screen.dismissWait();
		this.parent.screen.openRoom(this.parent.screen.appModel.getCustId());
	}
}
