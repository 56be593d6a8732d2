package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One branch of the shop, an item of the app details' branches.
 */
public class Branch {

    final AppRepository store;
    JsonObject values;

    Branch(AppRepository store, JsonObject values) {
        this.store = store;
        this.values = values;
    }

    public String getId() { return values.getString("id"); }
    public String getName() { return values.getString("name"); }
    public String getAddress() { return values.getString("address"); }
    public String getLocation() { return getAddress(); }
    public String getPhone() { return values.getString("phone"); }
    public float getLatitude() { return values.getFloat("latitude", 0f); }
    public float getLongitude() { return values.getFloat("longitude", 0f); }

    /**
     * The opening hours as TimeWindow items, or null when none are set.
     */
    public Enumeration getOpeningHours() {
        // When present, opening_hours must be a JSON array.
        JsonArray hours = (JsonArray) values.get("opening_hours");
        if (hours == null || hours.size() == 0)
            return null;
        Vector windows = new Vector();
        for (Enumeration e = hours.elements(); e.hasMoreElements();)
            windows.addElement(new TimeWindow(store, (JsonObject) e.nextElement()));
        // The enumeration runs over a new Vector, so later changes to the branch do not affect it.
        return windows.elements();
    }

    /**
     * The label shown in lists: the name, or the address when there is none.
     */
    @Override
    public String toString() {
        // Null when the branch has neither name nor address.
        return getName() != null ? getName() : getAddress();
    }
}
