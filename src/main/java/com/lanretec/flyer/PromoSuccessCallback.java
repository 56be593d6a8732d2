/*
 * Runs after the app details were reloaded following a successful promo code and ignores the
 * result code. It closes the wait dialog and shows the submitted image dialog, with the licensed
 * text when the app status is 3 and next as its handler.
 */
package com.lanretec.flyer;

class PromoSuccessCallback implements ResultCallback
{
	final PromoCodeResult parent;

	PromoSuccessCallback(final PromoCodeResult parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void onResult(final int n) {
		this.parent.parent.owner.dismissWait();
		String message = "!TXT_PUBLISH_SUCCESS_TEXT";
		if (this.parent.parent.owner.appModel.getAppDetails().getStatus() == 3) {
			message = "!TXT_LICENSED_SUCCESS_TEXT";
		}
		AppSell.getInstance().showImageQueryDialog("app_submitted", "!TXT_PUBLISH_SUCCESS_TITLE", message, "!TXT_PUBLISH_SUCCESS_BUT", (String)null, null, this.parent.parent.next);
	}
}
