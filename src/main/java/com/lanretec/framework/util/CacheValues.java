/*
 * Lists a cache's values by unwrapping each CacheEntry that the delegate enumeration yields; these
 * methods never read the stored cache reference.
 */
package com.lanretec.framework.util;

import java.util.Enumeration;

class CacheValues implements Enumeration {
	final LruCache cache;
	final Enumeration delegate;
	
	CacheValues(LruCache cache, Enumeration delegate) {
		this.cache = cache;
		this.delegate = delegate;
	}

	@Override
	public boolean hasMoreElements() {
		return delegate.hasMoreElements();
	}

	@Override
	public Object nextElement() {
		return ((CacheEntry)delegate.nextElement()).value;
	}

}
