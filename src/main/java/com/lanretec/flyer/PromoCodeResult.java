/*
 * Handles the result of redeeming the stored promo code. Success clears the stored code and its
 * description, saves the config and reloads the app details under a new wait dialog, with
 * PromoSuccessCallback showing the outcome. Failure is logged and offers a retry through
 * PromoRetryCallback.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;

class PromoCodeResult implements ResultCallback {
	final SubscribePlanHandler parent;

	PromoCodeResult(final SubscribePlanHandler parent) {
		super();
		this.parent = parent;
	}
	
	@Override
	public void onResult(final int n) {
		this.parent.owner.dismissWait();
		if (n == 0) {
			AppConfig.setString("SUBSCRIBE_PROMO_CODE", null);
			AppConfig.setString("SUBSCRIBE_PROMO_CODE_DESC", null);
			AppConfig.save();
			this.parent.owner.appModel.logEvent("subscribe promo succeeded", 1);
			this.parent.owner.showWaitDialog((String)null);
			this.parent.owner.appModel.fetchAppDetails(new PromoSuccessCallback(this));
		}else{
			this.parent.owner.appModel.logEvent("subscribe promo failed", 1);
			// Status -13 picks the expired text and any other failure the generic one; the status
			// number is passed to formatMessage as its argument.
			final String message = StringUtil.formatMessage(Localizer.getString((n == -13) ? "TXT_PROMO_CODE_EXPIRED" : "TXT_PROMO_CODE_ERROR"), new Object[] { new Integer(n) });
			AppSell.getInstance().showQueryDialogWithValue(message, "!TXT_SUBSCRIBE_RETRY", "!TXT_SUBSCRIBE_CANCEL", (Object)null, (ItemHandler)new PromoRetryCallback(this));
		}
	}
}
