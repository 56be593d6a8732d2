/*
 * Wraps one purchase's JSON values and reads each field on demand. Several alias getters map to
 * the same keys. Among the shown methods, only getShippingAddress uses the store, to build a
 * CustomerAddress.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

public class Purchase {

    final AppRepository store;
    JsonObject values;
    
    public Purchase(AppRepository store, JsonObject values) {
        this.store = store;
        this.values =  values;
    }

    public String getPurchaseId() { return values.getString("purchase_id"); }
    public String getId() { return getPurchaseId(); }
    public String getImageUrl() { return getPic(); }
    public String getTitle() { return getItemName(); }
    public boolean isShipping() { return hasShippingAddress(); }
    public JsonObject getDetails() { return getPurchaseOptions(); }
    /**
     * Updating the status also stamps parsed_status_time with the current time in milliseconds.
     * getStatusTime reads a different key, status_time.
     */
    public void setStatus(int status) { 
        values.put("status", status);
        values.put("parsed_status_time", System.currentTimeMillis());
    }
    public String getCustId() { return values.getString("cust_id"); }
    public String getPic() { return values.getString("pic"); }
    public String getItemName() { return values.getString("item_name"); }
    /**
     * A missing price, commission or status reads as 0.
     */
    public long getPrice() { return values.optLong("price", 0L); }
    public long getCommission() { return values.optLong("commission", 0L); }
    public long getPurchaseTime() { return AppRepository.getLongField(values, "purchase_time"); }
    public int getStatus() { return values.optInt("status", 0); }
    public boolean hasShippingAddress() { return values.has("shipping_address"); }
    public long getStatusTime() { return AppRepository.getLongField(values, "status_time"); }
    public String getShippingDesc() { return values.getString("shipping_desc"); }
    /**
     * Returns null when there is no shipping_address object; otherwise it builds a new
     * CustomerAddress on each call.
     */
    public CustomerAddress getShippingAddress() 
    { 
        JsonObject shipping = values.getObject("shipping_address");
        return shipping != null ? new CustomerAddress(store, shipping) : null; 
    }
    
    /**
     * A missing options object is created and stored in values, so writes to the returned object
     * persist and later calls return that same object.
     */
    public JsonObject getPurchaseOptions() {
        JsonObject options = values.getObject("purchase_options");
        if (options == null) {
            options = new JsonObject();
            values.put("purchase_options", options);
        }
        return options;
    }
    
}
