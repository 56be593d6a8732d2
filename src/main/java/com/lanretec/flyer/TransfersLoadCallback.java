/*
 * Receives a year of transfers for RevenuesScreen. On result 0 it swaps the loading animation for
 * the list and caches the array under the key loadTransfers built. It then calls loadTransfers
 * again, which finds the cache entry and fills the rows.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

class TransfersLoadCallback implements DataListener {
	final RevenuesScreen screen;
	final String cacheKey;
	
	TransfersLoadCallback(RevenuesScreen screen, String cacheKey) {
		this.screen = screen;
		this.cacheKey = cacheKey;
	}
	
	@Override
	public void onData(int result, Hashtable results) {
		if (result == 0) {
			screen.transfersList.setVisible(true);
			screen.transfersLoading.setVisible(false);
			screen.transfersLoading.stop();
			screen.transfersList.clear();
			JsonArray transfers = (JsonArray) results.get("transfers");
			screen.cache.put(cacheKey, transfers);
			screen.loadTransfers();
		}
	}
}
