package com.lanretec.framework.ui;

/**
 * Supplies and orders messages for a ListView and reports whether it needs an update.
 */
public interface ListController {
    void setView(ListView view);

    /**
     * Tells if the view needs update
     * 
     * @return true if the view is dirty
     */
    boolean isDirty();

    /**
     * Return the currently selected message
     * 
     * @return the message which is selected
     */
    IpcMessageBase getSelection();

    /**
     * Compares two message objects
     * 
     * @param left the first message
     * @param right the second message
     * @return numeric value used to order messages
     */
    int compare(IpcMessageBase left, IpcMessageBase right);
    
    /**
     * Position of the named entry.
     */
    int indexOf(String name);

    /**
     * Reset UI after the data set was changed
     */
    void reset();
}
