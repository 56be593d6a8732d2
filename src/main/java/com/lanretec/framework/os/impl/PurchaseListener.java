package com.lanretec.framework.os.impl;

import com.a.a.a.SetupListener;

/**
 * Told when the billing helper has finished its setup; the queued purchases can then go.
 */
class PurchaseListener implements SetupListener {
	final OSInAppPurchase owner;

	PurchaseListener(OSInAppPurchase owner) {
		this.owner = owner;
	}

	@Override
	public void onSetupFinished(int result, String[] paidItems) {
		// The setup result and paid items are ignored; the queue drains whatever the outcome.
		owner.connected = false;
		owner.drainQueue();
	}
}
