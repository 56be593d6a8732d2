package com.lanretec.flyer;

/**
 * Interface to the result of a repository request
 */
public interface ResultCallback {
    /**
     * Notifies of the request result
     * @param status 0 on success, else the error code of the server or the transport
     */
    public void onResult(int status);
}
