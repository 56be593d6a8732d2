package com.lanretec.framework.os.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for HttpConnection.
 */
class NetworkHelper {
	/**
	 * This platform offers no secondary APN to bring up for a request, whatever its type.
	 */
	static boolean isSecondaryApnAvailable(int type) {
		return false;
	}

	static boolean isMobileDataEnabled() {
		Context context = AppContextHolder.getContext();
		ConnectivityManager cm = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		// isAvailable means the mobile network could connect; it need not be the active network.
		NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
		return info != null && info.isAvailable();
	}

	/**
	 * "a.b.c.d" to an int with a in the lowest byte, the order requestRouteToHost took.
	 */
	static int ipToInt(String address) {
		String[] parts = address.split("\\.");
		int result = 0;
		// Fewer than four parts leave the high bytes zero, and extra parts are ignored.
		for (int i = 0; i < 4 && i < parts.length; i++) {
			result |= (Integer.parseInt(parts[i]) & 0xff) << (8 * i);
		}
		return result;
	}
}
