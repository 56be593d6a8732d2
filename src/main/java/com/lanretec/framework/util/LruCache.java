package com.lanretec.framework.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Hashtable like structure with LRU properties.
 * Caches objects up to a certain count maximum.
 * Objects can implement the <code>Weighable</code> interface
 * for a more accurate disposal policy.
 */
public class LruCache {
	/**
	 * Negative maximum means no limit for that dimension.
	 */
	int maxWeight;
	int maxCount;
	CacheEntry head;
	CacheEntry tail;
	Hashtable entries;
	int currentWeight;

	/**
	 * Ctor.
	 * 
	 * @param maxCount		maximum number of entities (-1 for unlimited)
	 * @param maxWeight		maximum weight capacity of cache (-1 for unlimited)
	 */
	public LruCache(int maxCount, int maxWeight) {
		this.maxCount = maxCount;
		this.maxWeight = maxWeight;
		entries = new Hashtable();
	}

	/**
	 * Detaches n and drops its key from the map; does not touch currentWeight.
	 */
	private void unlink(CacheEntry n) {
		entries.remove(n.key);
		if (n.next!=null) {
			n.next.prev = n.prev;
		} else {
			tail = n.prev;
		}
		if (n.prev!=null) {
			n.prev.next = n.next;
		} else {
			head = n.next;
		}
		n.next = null;
		n.prev = null;
	}

	/**
	 * Only Weighable values adjust the weight total and get disposed.
	 */
	private void evict(CacheEntry n) {
		unlink(n);
		if (n.value instanceof Weighable) {
			currentWeight -= ((Weighable)n.value).getWeight();
			((Weighable)n.value).dispose();
		}
	}

	/**
	 * Handles both new entries, which are registered and pushed to head, and existing ones, which
	 * are relinked at head.
	 */
	private void moveToFront(CacheEntry n) {
		if (!n.isLinked()) {
			entries.put(n.key, n);
			if (head == null) {
				head = n;
				tail = n;
			} else {
				n.next = head;
				head.prev = n;
				head = n;
			}
		} else {
			if (head != n) {
				if (n.next != null) {
					n.next.prev = n.prev;
				} else {
					tail = n.prev;
				}
				n.prev.next = n.next;
				n.prev = null;
				n.next = head;
				head.prev = n;
				head = n;
			}
		}
	}

	/**
	 * Provides the number of elements in the cache.
	 * @return the number of elements in the cache
	 */
	public int size() {
		return entries.size();
	}


	/**
	 * Retrieves an element from the cache.  This method is thread safe through
	 * synchronization.
	 * 
	 * @param key	the key instance to use to retrieve the value
	 * @return		the value associated with this key
	 */
	public Object get(Object key) {

		synchronized(entries) {
			Object result = null;
			CacheEntry e = (CacheEntry)entries.get(key);
			if (e != null) {
				moveToFront(e);
				result = e.value;
			}
			return result;
		}
	}


	/**
	 * Stores this element in the cache.  This method is thread
	 * safe through synchronization.
	 * 
	 * @param	key		the key instance to use in caching this element
	 * @param	value	the value instance to cache
	 */
	public void put(Object key, Object value) {
		synchronized(entries) {
			CacheEntry e = (CacheEntry)entries.get(key);
			if (e == null) {
				e = new CacheEntry(this, key, value);
				// remove elements?
				if (maxCount >= 0 && entries.size() >= maxCount) {
					int targetCount = (maxCount/2);
					for (;;) {
						if (entries.size() <= targetCount) break;
						evict(tail);
					}
				}
				// Weight is checked before adding the new value, so the total may exceed the
				// maximum by one value's weight.
				if (maxWeight >= 0 && currentWeight >= maxWeight) {
					int targetWeight = (maxWeight/2);
					for (;;) {
						if (currentWeight <= targetWeight) break;
						evict(tail);
					}
				}
				if (value instanceof Weighable) {
					currentWeight += ((Weighable)value).getWeight();
				}
			} else {
				// Replacing a value swaps its weight in the total; the old value is not disposed.
				if (e.value instanceof Weighable) {
					currentWeight -= ((Weighable)e.value).getWeight();
				}
				if (value instanceof Weighable) {
					currentWeight += ((Weighable)value).getWeight();
				}
				e.value = value;
			}
			moveToFront(e);
		}
	}

	/**
	 * Iterates the map without locking, so concurrent changes are not guarded.
	 */
	public Enumeration elements() {
		return new CacheValues(this, entries.elements());
	}


	/**
	 * Removes an element from the cache.  This method is thread
	 * safe through synchronization.
	 * 
	 * @param key	the key of the element to remove from the cache
	 */
	public void remove(Object key) {
		synchronized(entries) {
			CacheEntry e = (CacheEntry)entries.get(key);
			if (e != null) {
				evict(e);
			}
		}
	}	
}
