package com.lanretec.flyer;

import java.util.Vector;

/**
 * Interface to a shown chat room
 */
public interface MessageStore {
    /**
     * Notifies that the room must be shown again from its start
     */
    public void onReset();

    /**
     * Notifies of new messages
     * @param chatMessages the new ChatMessage items, oldest first
     */
    public void onNewMessages(Vector chatMessages);
}
