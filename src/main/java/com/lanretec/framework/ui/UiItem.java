package com.lanretec.framework.ui;

public abstract class UiItem {

    /**
     * Called when the item is hidden
     */
    protected abstract void onHide();

    /**
     * Called when the item is shown
     */
    protected abstract void onShow();
    
    /**
     * The item title
     */
    private String title;
    
    /**
     * Optional subtitle; may be null
     */
    private String subtitle;
    
    /**
     * Optional icon; may be null
     */
    private String iconPath;
    
    /**
     * Tooltip; may be null
     */
    private String tooltip;
    
    /**
     * Optional extra text; may be null
     */
    private String extraText;
    
    /**
     * Optional untyped data passed to the handler
     */
    private Object data;
    
    /**
     * Optional event dispatcher to call on action
     */
    private ItemHandler handler;
    
    /**
     * The UI the item is attached to
     */
    private UiManager ui;
    
    protected UiItem(String title, String subtitle, String iconPath, String tooltip, UiManager ui) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.iconPath = iconPath;
        this.tooltip = tooltip;
        this.ui = ui;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Registers the item with its UI each time a handler is set.
     */
    public final void setHandler(ItemHandler handler) {
        this.handler = handler;
        getUi().register(this);
    }
    
    /**
     * @param iconPath the iconPath
     */
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Try to dispatch the event to the handler; if no handler
     * was registered, the event is considered handled
     * 
     * @param actionCode the action code to execute
     * @return true if handled
     */
    public boolean dispatch(int actionCode) {
        // Success removes the item, so a handler returning true ends the item's life in its UI.
        boolean result;
        if (handler != null) {
            result = handler.onAction(actionCode, data);
        } else {
            // no handler
            result = true;
        }
        // Items with no handler are removed on any action.
        if (result) {
            this.remove();
        }
        return result;
    }
    
    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @param tooltip the tooltip
     */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
    
    /**
     * @return the iconPath
     */
    public String getIconPath() {
        return iconPath;
    }
    
    /**
     * @return the tooltip
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * @return the extra text
     */
    public String getExtraText() {
        return extraText;
    }

    /**
     * Remove this item from its UI
     */
    public final void remove() {
        // Removal goes through the UI the item was constructed with.
        this.getUi().removeItem(this);
    }
    
    /**
     * Asks the handler whether the item may be closed;
     * defaults to allowing the close operation (calling remove)
     * 
     * @return true if the close operation was allowed
     */
    public boolean tryClose() {
        boolean result;
        if (handler != null) {
            // A handler can veto the close; without one the item is always removed.
            result = handler.canClose();
        } else {
            // no handler
            result = true;
        }
        if (result) {
            this.remove();
        }
        return result;
    }

    /**
     * @return the handler
     */
    public ItemHandler getHandler() {
        return handler;
    }

    public UiManager getUi() {
        return ui;
    }
}
