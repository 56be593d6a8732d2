package com.lanretec.flyer;

/**
 * Interface to repository refreshes
 */
public interface RefreshListener {
    /**
     * Notifies that the repository state was refreshed
     */
    public void onRefresh();
}
