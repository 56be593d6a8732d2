package com.lanretec.framework.ui;

/**
 * Handles actions on an item; returning true lets the item be removed.
 */
public abstract class ItemHandler {
    /**
     * Called when an action option was clicked
     * 
     * @param actionCode the action code
     * @param data the stored data object (optional)
     * @return true if the item may be removed
     */
    public abstract boolean onAction(int actionCode, Object data);
    
    /**
     * A dialog's result: 0 positive, 1 negative or cancelled
     */
    public boolean onResult(int resultCode, Object data) {
        return onAction(resultCode, data);
    }

    /**
     * Called when the item is about to be closed
     * 
     * @return true if the handler can be closed immediately
     */
    public boolean canClose() {
        // By default closing is always allowed.
        return true;
    }
}
