package com.lanretec.flyer;

import com.lanretec.framework.os.impl.Log;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.QueryParams;

class PaymentCallback extends ItemHandler {
	final PurchaseHandler handler;
	
	PaymentCallback(PurchaseHandler handler) {
		this.handler=handler;
	}
	
	@Override
	public boolean onAction(int action,Object item) {
		if(action==0) {
			Log.getInstance().log("APP","Payment callback {0}",new Object[] { item });
			QueryParams rd=new QueryParams(((String)item).substring("purchase://".length()));
			// A status that is not a decimal number makes parseInt throw here.
			int status=Integer.parseInt(rd.get("status"));
			if(status==0) {
				handler.owner.owner.app.appModel.trackEvent("payment succeeded",1);
				handler.owner.owner.app.showWaitDialog(null);
				handler.owner.owner.app.appModel.loadPurchasesByFilter(1,new PurchaseCompletion(this,rd));
			}
			else {
				handler.owner.owner.app.appModel.trackEvent("payment failed","status="+status,1);
				// Statuses not listed keep the generic error text with no second line. Status -16
				// also clears the active purchase, and -18 and -19 add a second text. The status
				// goes on to the failure handler so it can choose what to do next.
				String h="!TXT_PURCHASE_ERROR",ht=null;
				switch(status) {
					case -16:
						h="!TXT_PURCHASE_EXPIRED";
						handler.owner.owner.app.appModel.setActivePurchase(null);
						break;
					case -18:
						h="!TXT_PURCHASE_SUCCESS_ERROR";
						ht="!TXT_PURCHASE_ERROR_CONTACTUS";
						break;
					case -19:
						h="!TXT_PURCHASE_TIMEOUT_ERROR";
						ht="!TXT_PAYMENT_RETRY";
						break;
				}
				handler.owner.owner.app.showQueryDialogWithValue(h,"!TXT_OK",ht,null,new PaymentFailureHandler(this,status));
			}
		}
		// Returns true for every action, including actions other than 0, which do nothing.
		return true;
	}
}
