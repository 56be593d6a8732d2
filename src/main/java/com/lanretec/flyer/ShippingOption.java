/*
 * Reads a shipping choice from JSON; the price defaults to 0 and the international flag to false.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.StringUtil;

public class ShippingOption {

    final AppRepository store;
    JsonObject values;

    ShippingOption(AppRepository store, JsonObject values) {
        this.store = store;
        this.values = values;
    }

    public String getDesc() {
        return values.getString("desc");
    }

    public long getPrice() {
        return values.optLong("price", 0L);
    }

    public boolean isInternational() {
        return values.optBoolean("is_international", false);
    }

    @Override
    public String toString() {
        // Fills the delivery shipping message with the description and the store-formatted price.
        return StringUtil.formatMessage("!TXT_DELIVERY_SHIPPING_FORMAT",
                new Object[]{getDesc(), store.formatPrice(getPrice())});
    }
}
