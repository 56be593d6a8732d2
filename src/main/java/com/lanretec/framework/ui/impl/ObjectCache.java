/*
 * Hands out one ListController per service and id, creating an IpcSession on the first request and
 * returning that same instance afterwards.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.ListController;

import java.util.Hashtable;

/**
 * This class caches the ListController instances.
 */
public class ObjectCache {

    private static Hashtable cache;

    public static synchronized ListController get(String service, String id) {
        if (cache == null) {
            cache = new Hashtable();
        }
        // The key joins the app's package name, service and id, so repeated requests for the same
        // pair share one cached session.
        String key = AppContextHolder.getContext().getPackageName() + service + id;
        ListController o = (ListController) cache.get(key);
        if (o == null) {
            o = new IpcSession(service, id);
            cache.put(key, o);
        }
        return o;
    }
}
