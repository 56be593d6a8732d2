/*
 * Wraps one JSON entry of a template's fields, as FlyerTemplate.getField creates it; each getter
 * reads one key and falls back to a default when the key is absent.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonObject;

/**
 * An editable area of a template. Its place and size are percents of the preview.
 */
public class FlyerField {

    JsonObject values;

    FlyerField(JsonObject values) {
        this.values = values;
    }

    /**
     * 0 image, 1 text, 2 percent, 3 number, 4 price.
     */
    public int getType() { return values.optInt("type", 1); }
    public String getKey() { return values.getString("key"); }
    public String getDefaultText() { return values.getString("default_text"); }
    /**
     * Without bounds in the JSON, a number field ranges from 0 to 100 in steps of 1.
     */
    public int getMin() { return values.optInt("min", 0); }
    public int getMax() { return values.optInt("max", 100); }
    public int getStep() { return values.optInt("step", 1); }
    public int getMaxLength() { return values.optInt("max_length", 100); }
    /**
     * The place and size default to 0, so a field missing them sits at the origin with no area.
     */
    public float getX() { return values.getFloat("x", 0f); }
    public float getY() { return values.getFloat("y", 0f); }
    public float getWidth() { return values.getFloat("width", 0f); }
    public float getHeight() { return values.getFloat("height", 0f); }
    public boolean isOptional() { return values.optBoolean("optional", false); }
    public boolean allowsEmpty() { return values.optBoolean("allows_empty", false); }
}
