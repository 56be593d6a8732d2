package com.lanretec.framework.os.impl;

/**
 * One queued in-app purchase. The billing helper offers no purchase call, so processing it answers
 * -2 (billing unavailable), as the queue does when there is no helper.
 */
class PurchaseRequest {
	interface Callback {
		void onResult(int status, Object purchase);
	}

	Callback callback;

	void process() {
		// A request without a callback ends silently.
		if (callback != null) {
			callback.onResult(-2, null);
		}
	}
}
