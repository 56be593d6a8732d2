package com.lanretec.flyer;

import java.util.Hashtable;

/**
 * Interface to a server response
 */
public interface ResponseHandler {
    /**
     * Notifies of the server response
     * @param status 0 on success, else the error code
     * @param response the top-level keys of the answer: String, Long, Boolean, JsonObject or JsonArray
     */
    public void onResponse(int status, Hashtable response);
}
