/*
 * Reads a transfer's amount, recipient and time from its JSON values.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

public class Transfer {

    final AppRepository store;
    JsonObject values;

    public Transfer(AppRepository store, JsonObject values) {
        this.store = store;
        this.values = values;
    }

    public long getAmount() {
        // The time goes through AppRepository.getLongField, but the amount is read with getLong
        // and has no default.
        return values.getLong("amount");
    }

    public String getTransferredTo() {
        return values.getString("transferred_to");
    }

    public long getTransferTime() {
        return AppRepository.getLongField(values, "transfer_time");
    }
}
