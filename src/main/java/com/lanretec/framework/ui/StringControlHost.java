package com.lanretec.framework.ui;

/**
 * A control host that also receives text values.
 */
public interface StringControlHost extends ControlHost {
    /**
     * Handle a text value
     * 
     * @param text text value
     */
    void onText(String text);
}
