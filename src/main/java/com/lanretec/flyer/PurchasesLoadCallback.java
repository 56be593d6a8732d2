/*
 * Receives a month of purchases for RevenuesScreen. On result 0 it swaps the loading animation for
 * the list and caches the array under the key loadPurchases built. It then calls loadPurchases
 * again, which now finds a cache entry and fills the rows.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

class PurchasesLoadCallback implements DataListener {
	final RevenuesScreen screen;
	final String cacheKey;
	
	PurchasesLoadCallback(RevenuesScreen screen, String cacheKey) {
		this.screen = screen;
		this.cacheKey = cacheKey;
	}
	
	@Override
	public void onData(int result, Hashtable results) {
		if (result == 0) {
			screen.purchasesList.setVisible(true);
			screen.purchasesLoading.setVisible(false);
			screen.purchasesLoading.stop();
			screen.purchasesList.clear();
			JsonArray purchases = (JsonArray) results.get("purchases");
			screen.cache.put(cacheKey, purchases);
			screen.loadPurchases();
		}
	}
}
