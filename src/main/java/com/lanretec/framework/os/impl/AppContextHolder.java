/*
 * Holds one application Context statically; only the first non-null setContext call takes effect.
 */
package com.lanretec.framework.os.impl;

import android.content.Context;

public class AppContextHolder {
	private static Context appContext;
	
	public static Context getContext() {
		return appContext;
	}
	
	public static void setContext(Context context) {
		if (appContext == null) {
			appContext = context;
		}
	}
}
