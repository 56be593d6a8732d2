/*
 * Finishes a successful payment once purchases have reloaded: it dismisses the wait dialog and
 * gives the cancel listener action 0 with the purchase_id from the callback parameters, whatever
 * the reload result was.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.QueryParams;

class PurchaseCompletion implements ResultCallback {
	final PaymentCallback callback;
	final QueryParams params;
	
	PurchaseCompletion(PaymentCallback callback,QueryParams params) {
		this.callback=callback;
		this.params=params;
	}
	
	@Override
	public void onResult(int result) {
		callback.handler.owner.owner.app.dismissWait();
		if(callback.handler.owner.owner.cancelListener!=null)
			callback.handler.owner.owner.cancelListener.onAction(0,params.get("purchase_id"));
	}
}
