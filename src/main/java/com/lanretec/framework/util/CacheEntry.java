package com.lanretec.framework.util;

/**
 * Internal mapping structure for elements in a cache.  This class may not
 * be instantiated outside of its package.  This class is not
 * thread safe and should be called from within a thread safe context.
 */
class CacheEntry {
	/**
	 * Needed by isLinked to compare against the owner's head.
	 */
	final LruCache owner;
	CacheEntry prev, next;
	Object key, value;		

	CacheEntry(LruCache owner, Object key, Object value) {
		this.owner = owner;
		this.key = key; 
		this.value = value;
	}


	/**
	 * Flag method for whether this element is part of the link or not.  This does
	 * suffer from the classic problem that if there is only one element in the cache,
	 * the first and last pointers will both be null.  This condition makes that check
	 * to see if that one single element is the correct element or not.
	 * 
	 * @return	boolean
	 */
	public boolean isLinked() {
		// A lone entry has both links null, so head membership is checked as well.
		return (prev != null || next != null || owner.head == this);
	}
}
