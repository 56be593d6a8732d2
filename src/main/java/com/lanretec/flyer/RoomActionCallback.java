package com.lanretec.flyer;

import com.lanretec.framework.util.StringUtil;

/**
 * An action of the admin's chat screen on its room: reading (FETCH) or turning its notifications on or off (NOTIF),
 * or answering a redeem request in it by redeeming (REDEEM) or rejecting (REJECT) the purchase.
 * Run sends the request; an error offers to run it again.
 */
class RoomActionCallback implements ResultCallback, Runnable {
	static final int FETCH = -1, NOTIF = 0, REDEEM = 1, REJECT = 2;

	final FeedbackHandler owner;
	final int action;
	final ChatMessage request;

	RoomActionCallback(FeedbackHandler owner, int action, ChatMessage request) {
		this.owner = owner;
		this.action = action;
		this.request = request;
	}

	@Override
	public void run() {
		AppRepository store = owner.store;
		// FETCH runs without the wait dialog the other actions show.
		if (action == FETCH) {
			store.fetchNotifications(owner.threadId, this);
			return;
		}
		owner.app.showWaitDialog(null);
		if (action == NOTIF) {
			// Asks for the opposite of the current setting.
			store.showNotifications(owner.threadId, !store.roomNotifEnabled, this);
		} else if (action == REDEEM) {
			Purchase purchase = store.getPurchaseById(request.getPurchaseId());
			store.redeemCoupon(purchase, StringUtil.formatMessage("!TXT_CHAT_REDEEM_NOTIF", new Object[]{purchase.getTitle()}), this);
		} else {
			store.redeemCouponRejected(request, com.lanretec.resource.Localizer.get("TXT_CHAT_REJECT_MSG"), this);
		}
	}

	@Override
	public void onResult(int status) {
		owner.app.dismissWait();
		if (status == 0) {
			// A redeemed request shows as a plain message now.
			owner.updateContent();
			// Also refreshes the notification toggle, which NOTIF and FETCH change.
			owner.showNotifState();
		} else if (status == -14) {
			owner.app.showQueryDialogWithValue("!TXT_COUPON_REQUEST_ALREADY_REDEEM_ERROR", null, "!TXT_COMMIT_ERROR_OK", null, null);
		} else {
			// Passing this makes a confirmed retry run the same action again.
			owner.app.confirm("!TXT_CHAT_ACTION_ERROR", this, null);
		}
	}
}
