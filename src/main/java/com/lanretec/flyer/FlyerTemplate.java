package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

/**
 * An editor template (fetch_flyer_templates); its HTML body is downloaded from its url and kept
 * under "template".
 */
public class FlyerTemplate {

    JsonObject data;

    public FlyerTemplate(JsonObject data) {
        this.data = data;
    }

    public String getId() { return data.getString("id"); }
    public String getName() { return data.getString("name"); }
    public String getUrl() { return data.getString("url"); }
    public String getImageUrl() { return data.getString("pic"); }
    public String getTemplate() { return data.getString("template"); }
    /**
     * Same string as getTemplate.
     */
    public String getHtml() { return getTemplate(); }
    public String getNotifTemplate() { return data.getString("notif_template"); }
    public String getTitleTemplate() { return data.getString("title_template"); }
    /**
     * Bit mask of the editors that offer the template: 1 flyer, 2 coupon, 4 promote.
     */
    public int getFlags() { return data.optInt("flags", 0); }

    /**
     * The palette colors the template uses, as keys.
     */
    public JsonObject getColors() {
        // A template without colors gives an empty object, so hasColor is false for every key.
        JsonObject colors = data.getObject("colors");
        return colors != null ? colors : new JsonObject();
    }
    public boolean hasColor(String key) { return getColors().has(key); }

    /**
     * 0 without a fields array; getField needs an index below this count.
     */
    public int getFieldCount() { return data.has("fields") ? ((JsonArray) data.get("fields")).size() : 0; }
    public FlyerField getField(int i) { return new FlyerField((JsonObject) ((JsonArray) data.get("fields")).get(i)); }
}
