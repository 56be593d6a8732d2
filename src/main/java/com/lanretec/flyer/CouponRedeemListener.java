/*
 * Reacts to the redeem confirmation dialog. On code 0 it logs the event, shows a wait dialog and
 * asks the app model to redeem the coupon, with CouponRedeemCallback reporting the outcome.
 */
package com.lanretec.flyer;

class CouponRedeemListener extends com.lanretec.framework.ui.ItemHandler {
	final AppSell screen;
	final Purchase coupon;
	final com.lanretec.framework.ui.ItemHandler callback;
	CouponRedeemListener(AppSell screen, Purchase coupon, com.lanretec.framework.ui.ItemHandler callback) {
		this.screen = screen;
		this.coupon = coupon;
		this.callback = callback;
	}

	@Override
	public boolean onAction(int code, Object item) {
		if (code == 0) {
			this.screen.appModel.logEvent("redeem coupon requested", 1);
			this.screen.showWaitDialog("!TXT_PLEASE_WAIT");
			String push = com.lanretec.framework.util.StringUtil.formatMessage("!TXT_COUPON_REQUEST_NOTIF", new Object[]{this.screen.appModel.getAppName(), this.coupon.getTitle()});
			String msg = com.lanretec.framework.util.StringUtil.formatMessage("!TXT_COUPON_REQUEST_MSG_TEXT", new Object[]{this.coupon.getTitle()});
			this.screen.appModel.requestRedeem(this.coupon, push, msg, new CouponRedeemCallback(this));
		}
		// Every code, including 0, is forwarded to the optional callback after the request has
		// been started.
		if (this.callback != null) this.callback.onAction(code, item);
		return true;
	}
}
