package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

/**
 * One chat message of a room or of the admin inbox, over its JSON object.
 */
public class ChatMessage {

    final AppRepository store;
    JsonObject data;
    /**
     * The status of the purchase the message is about, 3 once final.
     */
    int status;

    public ChatMessage(AppRepository store, JsonObject data) {
        this.store = store;
        this.data = data;
    }

    /**
     * A message written on this device; it counts as sent now.
     */
    public ChatMessage(AppRepository store, String id, String text, String custId, String threadId) {
        this(store, new JsonObject());
        data.put("message_id", id);
        data.put("message", text);
        data.put("cust_id", custId);
        data.put("thread_id", threadId);
        // The current time in milliseconds.
        data.put("parsed_message_time", System.currentTimeMillis());
    }

    public String getId() { return data.getString("message_id"); }
    public String getThreadId() { return data.getString("thread_id"); }
    public String getText() { return data.getString("message"); }
    /**
     * Null for a message of the app itself.
     */
    public String getCustomerId() { return data.getString("cust_id"); }
    public String getPurchaseId() { return data.getString("purchase_id"); }

    /**
     * Demo messages give their age in minutes instead of a time.
     */
    public long getTime() {
        if (data.has("screenshot_time"))
            return System.currentTimeMillis() - data.optLong("screenshot_time", 0L) * 60000L;
        return AppRepository.getLongField(data, "message_time");
    }

    /**
     * Without an order time the message time is used.
     */
    public long getOrderTime() { return data.optLong("order_time", getTime()); }
    public void setOrderTime(long time) { data.put("order_time", time); }
    /**
     * Replaces the message's data as a whole.
     */
    public void setData(JsonObject data) { this.data = data; }
}
