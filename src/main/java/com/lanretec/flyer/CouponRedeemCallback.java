/*
 * Handles the result of a coupon redeem request. It always hides the wait dialog first, opens the
 * customer's room on 0, and shows an error dialog otherwise.
 */
package com.lanretec.flyer;

class CouponRedeemCallback implements ResultCallback {
	final CouponRedeemListener parent;
	CouponRedeemCallback(CouponRedeemListener parent) { this.parent = parent; }

	@Override
	public void onResult(int reason) {
		this.parent.screen.dismissWait();
		if (reason == 0) {
			this.parent.screen.openRoom(this.parent.screen.appModel.getCustId());
		} else if (reason == -14) {
			this.parent.screen.showQueryDialogWithValue("!TXT_COUPON_REQUEST_ALREADY_REDEEM_ERROR", null, "!TXT_COMMIT_ERROR_OK", null, null);
		} else {
			this.parent.screen.showQueryDialogWithValue("!TXT_COUPON_REQUEST_REDEEM_ERROR", null, "!TXT_COMMIT_ERROR_OK", null, null);
		}
	}
}
