/*
 * Runs after the payment-failure dialog closes. It first tells the owner's cancel listener with
 * action 1. Then, only for action 1, it reopens the payment dialog on status -19, or starts a
 * contact message that carries the customer id on status -18.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.resource.Localizer;

class PaymentFailureHandler extends ItemHandler {
	final PaymentCallback parent;
	final int code;
	
	PaymentFailureHandler(PaymentCallback parent,int code) {
		this.parent=parent;
		this.code=code;
	}
	
	@Override
	public boolean onAction(int action,Object item) {
		// The listener hears of the cancellation on every action, before the action or status is
		// checked.
		if(parent.handler.owner.owner.cancelListener!=null)
			parent.handler.owner.owner.cancelListener.onAction(1,null);
		if(action==1) {
			switch(code) {
				case -19: // Timeout
					parent.handler.owner.owner.app.showPaymentDialog(parent.handler.owner.owner.payment,parent.handler.owner.owner.cancelListener);
					break;
				case -18: // Failed
				{
					AppConfig.launch(4,Localizer.get("TXT_CONTACT_US_EMAIL"),"Purchase failed with code 1003 for customer "+parent.handler.owner.owner.app.appModel.getCustId(),null,null,null);
					break;
				}
			}
		}
		return true;
	}
}
