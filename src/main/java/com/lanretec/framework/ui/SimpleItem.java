/*
 * A UiItem with an optional subtitle that is shown by attaching a handler and dismissed by
 * removing it.
 */
package com.lanretec.framework.ui;

public abstract class SimpleItem extends UiItem {
    protected SimpleItem(String title, String iconPath, String tooltip, UiManager ui) {
        super(title, null, iconPath, tooltip, ui);
    }

    protected SimpleItem(String title, String subtitle, String iconPath, String tooltip, UiManager ui) {
        super(title, subtitle, iconPath, tooltip, ui);
    }

    /**
     * Shows the item with the handler of its actions.
     */
    public void show(ItemHandler handler) {
        // setHandler also registers the item with its UI manager.
        setHandler(handler);
    }

    public void dismiss() {
        // Removes the item directly, without asking the handler's canClose as tryClose does.
        remove();
    }
}
