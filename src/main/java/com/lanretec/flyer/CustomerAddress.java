package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

/**
 * The customer's shipping address: name, address1, address2, city, state, country, zip, phone,
 * email and remarks.
 */
public class CustomerAddress {

    final AppRepository store;
    JsonObject values;

    /**
     * Keeps the given JSON object itself, so later changes to it show here.
     */
    public CustomerAddress(AppRepository store, JsonObject values) {
        this.store = store;
        this.values = values;
    }
}
