/*
 * Appends a newly loaded batch of purchases to a JSON array that a list already shows. It then
 * shows, refreshes and clears the list and stops the loading animation. Results other than 0
 * change nothing.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.util.JsonArray;

import java.util.Hashtable;

class PurchasesLoadedCallback implements DataListener {
	final AppSell app;
	final JsonArray purchaseCache;
	final LayoutListExItem list;
	final LayoutAnimationItem loading;
	
	PurchasesLoadedCallback(AppSell app, JsonArray purchaseCache,
		LayoutListExItem list, LayoutAnimationItem loading) {
		this.app = app;
		this.purchaseCache = purchaseCache;
		this.list = list;
		this.loading = loading;
	}
	
	@Override
	public void onData(int result, Hashtable results) {
		if (result == 0) {
			// add to the existing array
			JsonArray cached = (JsonArray) results.get("purchases");
			// addAll receives an enumeration of the new elements, so earlier entries stay in place
			// and the batch goes after them.
			purchaseCache.addAll(cached.elements());
			// reset the list
			list.setVisible(true);
			list.refresh();
			list.clear();
			loading.setVisible(false);
			loading.stop();
		}
	}
}
