package com.lanretec.flyer;

/**
 * Interface to a fetched value
 */
public interface ValueCallback {
    /**
     * Notifies of the fetched value
     * @param status 0 on success, else the error code
     * @param value the key the value is stored under
     */
    public void onValue(int status, String value);
}
