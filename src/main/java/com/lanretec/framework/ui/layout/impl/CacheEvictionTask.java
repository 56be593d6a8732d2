/*
 * Timer callback that frees the buffers of each registered cached view whose last cached paint is
 * more than 5000 ms old. While any cache remains registered, it re-arms the shared timer for
 * another 5000 ms.
 */
package com.lanretec.framework.ui.layout.impl;

import com.lanretec.framework.util.ValueListener;

final class CacheEvictionTask implements ValueListener {
    @Override
    public void onValue(Object data) {
        long tick = System.currentTimeMillis();

        int n = CachedView.activeCaches.size();
        // k advances only for a kept view. releaseBuffers removes an evicted view from
        // activeCaches, which shifts the next view into slot k, and n shrinks to match.
        for (int k = 0; k < n;) {
            CachedView view = (CachedView) CachedView.activeCaches.elementAt(k);
            if (view.frontBuffer != null && view.lastPaintTime < tick - 5000L) {
                view.releaseBuffers();
                n--;
            } else {
                k++;
            }
        }

        if (n > 0) {
            CachedView.evictTimer.schedule(5000L);
        }
    }

}
