package com.lanretec.framework.ui;

public abstract class SimpleItem extends UiItem {
    /**
     * An item with no subtitle and no extra data.
     */
    protected SimpleItem(String title, String iconPath, String tooltip, UiManager ui) {
        super(title, null, iconPath, tooltip, ui);
    }
}
