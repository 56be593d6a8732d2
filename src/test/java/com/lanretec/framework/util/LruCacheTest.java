package com.lanretec.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The weighted LRU cache: the weight total follows what the cache holds.
 */
public class LruCacheTest {

	static class Item implements Weighable {
		final int weight;

		Item(int weight) {
			this.weight = weight;
		}

		public int getWeight() {
			return weight;
		}

		public void dispose() {
		}
	}

	@Test
	public void aReplacedValueCountsItsOwnWeight() {
		LruCache cache = new LruCache(-1, 10);
		cache.put("a", new Item(8));
		// Replacing 8 with 2 must drop the 8; if both stayed counted, 8 of the limit of 10 would
		// remain after the removal and b and c could not both fit.
		cache.put("a", new Item(2));
		cache.remove("a");
		// the cache is empty, so two values of half the limit fit without evicting
		cache.put("b", new Item(5));
		cache.put("c", new Item(5));
		assertEquals(2, cache.size());
	}
}
