package com.lanretec.flyer;

/**
 * Interface to service
 */
public interface ServiceListener {
    /**
     * Notifies of status change event
     */
    public void onStatusChanged();

    /**
     * Notifies of the onLoaded event
     */
    public void onLoaded();

    /**
     * Notifies of the paused event
     */
    public void onPaused();

    /**
     * Notifies of the refresh event
     */
    public void onRefreshed();
}
