/*
 * Timer callback that wakes a doRequest blocked waiting for the secondary APN. Unless keepApn is
 * set, it clears waitingForApn, so the woken request fails instead of going on.
 */
package com.lanretec.framework.os.impl;

import com.lanretec.framework.util.ValueListener;

class ApnTimeoutListener implements ValueListener {
	final HttpConnection httpConnection;
	final boolean keepApn;
	ApnTimeoutListener(HttpConnection httpConnection, boolean keepApn) {
		this.httpConnection = httpConnection;
		this.keepApn = keepApn;
	}

	@Override
	public void onValue(Object key) {
		synchronized (httpConnection) {
			if (httpConnection.waitingForApn) {
				Logger.getInstance().log(3, "FW_HTTP", "timeout waiting secondary APN");
				if(keepApn == false) {
					httpConnection.waitingForApn = false;
				}
				httpConnection.notify();
			}
		}
	}

}
