package com.lanretec.framework.util;

/**
 * Interface for elements that can gauge their weight for caching policies.
 */
public interface Weighable {

	/**
	 * Provides the weight of this object, whether it be in bytes
	 * or for quite a complex algorithm, up to the implementor.
	 */
	public abstract int getWeight();
	
	/**
	 * Dispose of this element if it must be removed from the cache.
	 */
	public abstract void dispose();
}
