/*
 * AsyncTask that disconnects the given connections on a background thread. It ignores errors,
 * stops early once cancelled and returns null.
 */
package com.lanretec.framework.os.impl;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

class DisconnectTask extends AsyncTask<HttpURLConnection, Long, Long> {
	final HttpConnection owner;
	
	DisconnectTask(HttpConnection h) {
		owner = h;
	}
	
	@Override
	protected Long doInBackground(HttpURLConnection ...conns) {
		for (HttpURLConnection connection : conns) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				// do nothing
			}
			if (isCancelled()) break;
		}
		return null;
	}
	
}
