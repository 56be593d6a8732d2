/*
 * Sized image contract; ImageCacheEntry.findFrame treats a disposed image as reusable.
 */
package com.lanretec.framework.ui;

public interface CachedImage {

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void release();
    
    public abstract boolean isDisposed();

}
