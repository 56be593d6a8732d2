/*
 * Lazily creates one shared OSInAppPurchase and returns it as a Tag.
 */
package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.Tag;

public class PurchaseHolder {

	private static OSInAppPurchase instance;

	public static synchronized Tag getInstance() {
		// The method is synchronized, so concurrent first calls create only one.
		if (instance == null) {
			instance = new OSInAppPurchase();
		}
		return instance;
	}
}
