/*
 * Holds a weekly time window as six integers in JSON. It is either built from explicit values or
 * wrapped around an existing object.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

public class TimeWindow {

    final AppRepository store;
    JsonObject values;
    
    public TimeWindow(AppRepository store,
            int fromDayOfWeek, int toDayOfWeek, 
            int fromHour, int toHour, 
            int fromMinute, int toMinute) {
        this.store = store;
        this.values = new JsonObject();
        // Example: (1, 5, 9, 17, 0, 30) stores from_dow 1, to_dow 5, from_hour 9, to_hour 17,
        // from_min 0 and to_min 30. The argument order puts both hours before both minutes.
        values.put("from_dow", fromDayOfWeek);
        values.put("to_dow", toDayOfWeek);
        values.put("from_hour", fromHour);
        values.put("to_hour", toHour);
        values.put("from_min", fromMinute);
        values.put("to_min", toMinute);
    }
    
    TimeWindow(AppRepository store, JsonObject values) {
        this.store = store;
        this.values =  values;
    }

    /**
     * Any missing key reads as 0.
     */
    public int fromDow() { return values.optInt("from_dow", 0); }
    public int toDow() { return values.optInt("to_dow", 0); }
    public int fromHour() { return values.optInt("from_hour", 0); }
    public int fromMin() { return values.optInt("from_min", 0); }
    public int toHour() { return values.optInt("to_hour", 0); }
    public int toMin() { return values.optInt("to_min", 0); }

}
