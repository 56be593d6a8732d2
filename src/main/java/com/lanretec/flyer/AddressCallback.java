/*
 * Handles the result of an address request for the AppSell screen. The wait indicator is always
 * dismissed first. Result zero then opens the address dialog, and any other result shows the
 * purchase error.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

class AddressCallback implements ResultCallback {

    final AppSell screen;
    final CustomerAddress addressForm;
    final boolean forSale;
    final Runnable onDone;

    AddressCallback(AppSell screen, CustomerAddress addressForm,
            boolean forSale, Runnable onDone) {
        this.screen = screen;
        this.addressForm = addressForm;
        this.forSale = forSale;
        this.onDone = onDone;
    }

    @Override
    public void onResult(int result) {
        screen.dismissWait();

        if (result == 0) {
            // The dialog and the continue handler both get this one object returned by copy().
            JsonObject address = (JsonObject) addressForm.values.copy();
            screen.showAddressDialog("!TXT_ADDRESS_TITLE", address,
                    forSale, "!TXT_ADDRESS_CONTINUE", "",
                    new AddressContinueHandler(this, address));
        } else {
            screen.confirm("!TXT_PURCHASE_ERROR", null, null);
        }
    }
}
