package com.lanretec.flyer;

/**
 * Interface to inbox changes
 */
public interface ThreadListener {
    /**
     * Notifies that the message threads changed
     */
    public void onChanged();
}
