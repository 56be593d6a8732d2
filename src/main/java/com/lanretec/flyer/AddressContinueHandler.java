package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonObject;

/**
 * The address dialog's continue button: the filled address is saved as the customer's address,
 * and once the server has it the purchase goes on. It is also the save request's callback.
 */
class AddressContinueHandler extends ItemHandler implements ResultCallback {

	final AddressCallback parent;
	final JsonObject address;

	AddressContinueHandler(AddressCallback parent, JsonObject address) {
		this.parent = parent;
		this.address = address;
	}

	@Override
	public boolean onAction(int action, Object item) {
		// Only action 0, the continue button, saves the address; every action is consumed anyway,
		// since this always returns true.
		if (action == 0) {
			parent.screen.showWaitDialog(null);
			parent.screen.appModel.updateCustomerAddress(address, this);
		}
		return true;
	}

	@Override
	public void onResult(int status) {
		parent.screen.hideWaitDialog();
		// On failure the purchase does not go on.
		if (status == 0) {
			parent.onDone.run();
		} else {
			parent.screen.confirm("!TXT_PURCHASE_ERROR", null, null);
		}
	}
}
