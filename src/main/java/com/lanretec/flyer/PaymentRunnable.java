/*
 * Deferred payment step: shows a wait dialog, then fetches the popup's flyer by id and passes
 * itself, carrying the option number, shipping item and parameters, to a PurchaseHandler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

class PaymentRunnable implements Runnable {
  final PaymentPopup owner;
  final int option;
  final ShippingOption item;
  final JsonObject params;
  PaymentRunnable(PaymentPopup popup, int option_, ShippingOption item_, JsonObject params_) {
    owner = popup;
    option = option_;
    item = item_;
    params = params_;
  }
  public void run() {
    owner.app.showWaitDialog((String) null);
    owner.app.appModel.fetchFlyer(owner.payment.getId(),
        new PurchaseHandler(this));
  }
}
