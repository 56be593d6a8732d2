package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * Interface to the raw data of a server response
 */
public interface DataListener {
    /**
     * Notifies of the response data
     * @param status 0 on success, else the error code
     * @param response the top-level keys of the answer
     */
    public void onData(int status, Hashtable response);
}
