/*
 * Issues HTTP requests over HttpURLConnection after choosing a route. doRequest checks the network
 * type against the permission flags, may bring up a secondary APN and block until it is ready,
 * then picks a proxy and opens the connection. doGet, doPost and doDelete send on that connection
 * and readResponse reads from it. doRequest, closeConnection, onProgress and ApnTimeoutListener
 * share this object's monitor: waitingForApn marks a blocked doRequest, and the others notify it,
 * clearing the flag when the request must fail.
 */
package com.lanretec.framework.os.impl;

import android.os.Build;
import android.os.Looper;

import com.lanretec.framework.os.ConnectionManager;
import com.lanretec.framework.os.HttpConnector;
import com.lanretec.framework.os.HttpRequest;
import com.lanretec.framework.os.HttpResponse;
import com.lanretec.framework.os.ProgressListener;
import com.lanretec.framework.util.DelayedCallback;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;

public class HttpConnection extends HttpConnector implements ProgressListener {

	/**
	 * Current connection, replaced by each doRequest, so the send methods must follow a doRequest
	 * that succeeded.
	 */
	HttpURLConnection connection;

	/**
	 * True while doRequest waits for the secondary APN; read and written only under this object's
	 * monitor.
	 */
	boolean waitingForApn;

	/**
	 * Set by closeConnection so the EOF retry loops in doGet and doPost stop reconnecting.
	 */
	private boolean closing;

	/**
	 * Attempt limit for the GET and POST EOF retries. doRequest sets it to the pool size plus one,
	 * e.g. 6 with the default pool size 5.
	 */
	private int maxRetries = 10;

	/**
	 * Called again on each retry because a retry runs on a new connection. When HTTP_USE_GZIP is
	 * absent or 0, identity encoding is requested so the body arrives uncompressed.
	 */
	private void applyRequestHeaders(HttpRequest req) {
		if (req.headers != null) {
			Enumeration keys = req.headers.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = (String) req.headers.get(key);
				connection.setRequestProperty(key, value);

				Logger.getInstance().log(3, "FW_HTTP", "[SEND] (custom headers) {0}: {1}", new String[] { key, value });
			}
		}
		
		String gzipOptionValue = AppConfig.get("HTTP_USE_GZIP");
		int gzipOption = (gzipOptionValue != null) ? Integer.valueOf(gzipOptionValue) : 0;		 

		if (gzipOption == 0) {
			connection.setRequestProperty("Accept-Encoding", "identity");
		}
	}

	@SuppressWarnings("unchecked")
	private void readResponseHeaders(HttpResponse res) throws IOException {
		res.statusCode = connection.getResponseCode();

		// read only if not yet read
		if (res.headers == null || res.headers.size() != 0)
			return;

		// Walks header entries by index until getHeaderField returns null; entries without a key
		// are not stored.
		for (int i = 0;; i++) {
			String value = connection.getHeaderField(i);

			if (null == value)
				break;

			String key = connection.getHeaderFieldKey(i);
			if (key != null && value != null) {
				Logger.getInstance().log(3, "FW_HTTP", "[RECV] {0}: {1}", new String[] { key, value });
				res.headers.put(key, value);
			}
		}
	}

	@Override
	public void onProgress(int progress) {
		Logger.getInstance().log(3, "FW_HTTP", "onNetworkStatusChange " + progress);

		if (progress == 0) {
			return;
		}

		if (((progress & 1) != 0)
		    || ((progress & 2) != 0)) {
			synchronized (this) {
				if (waitingForApn) {
					Logger.getInstance().log(3, "FW_HTTP", "onNetworkStatusChange: notify");
					notify();
				}
			}
		}
	}

	@Override
	protected synchronized void doRequest(HttpRequest req, HttpResponse res) {
		closing = false;

		// Below SDK level 8, keep-alive is turned off and maxRetries keeps its previous value;
		// later levels size the platform pool from HTTP_POOL_SIZE.
		if(Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			System.setProperty("http.keepAlive", "false");
		} else {

			// HTTP pool size 			
			String httpPoolSizeValue = AppConfig.get("HTTP_POOL_SIZE");			
			httpPoolSizeValue = ((httpPoolSizeValue == null) ? "5" : httpPoolSizeValue);
			
			maxRetries = Integer.parseInt(httpPoolSizeValue) + 1;
			System.setProperty("http.maxConnections", httpPoolSizeValue);
			
		}		
		URL url;

		try {
			url = new URL(req.url);
		} catch (Exception ex) {
			Logger.getInstance().log(1, "FW_HTTP", ex);
			res.errorCode = HttpResponse.ERR_GENERIC;
			return;
		}

		Proxy proxy = null;

		ConnectionManager manager = ConnectionManagerProvider.get();
		int network = manager.getNetworkType();

		
		int flags = getNetworkFlags();
		
		// network bits: 1 home, 2 roaming, 4 wifi. flags bits: 1 network allowed, 2 wifi allowed,
		// 0x400 roaming allowed, 0x200 set means no proxy.
		boolean isWifiOn = ((network & 4) != 0);
		boolean isHomeNetworkOn = ((network & 1) != 0);		
		boolean isRoamingOn = ((network & 2) != 0);
		
		boolean isWifiPermitted = ((flags & 2) != 0);
		boolean isRoamingPermitted= ((flags & 0x400) != 0);
		boolean isNetworkAllowed = ((flags & 1) != 0);
		boolean isProxyPermitted = ((flags & 0x200) == 0);
				
		Logger.getInstance().log(3, "LOG_TAG", "WifiOn=" + isWifiOn
				                         + ", HomeNetworkOn=" + isHomeNetworkOn
				                         + ", RoamingOn=" + isRoamingOn);
		
		Logger.getInstance().log(3, "FW_HTTP",
				                           "WifiAllowed=" + isWifiPermitted
				                           + ", NetworkAllowed=" + isNetworkAllowed 
				                           + ", ProxyAllowed=" + isProxyPermitted);						
				
		boolean hasRoute = false;
		// Stays null when the lookup fails, which skips both route requests below.
		InetAddress address = null;
		try {
			address = InetAddress.getByName(url.getHost());
		} catch (Exception ex) {
			Logger.getInstance().log(3, "FW_HTTP", ex);
			Logger.getInstance().log(3, "FW_HTTP", "url was:" + req.url);
		}
		
		boolean isSecondaryAPNAvailable = NetworkHelper.isSecondaryApnAvailable(getApnType());
		boolean isMobileDataEnabled = NetworkHelper.isMobileDataEnabled();
							
		Logger.getInstance().log(3, "FW_HTTP",
				"isSecondaryAPNAvailable=" + isSecondaryAPNAvailable + ", " + "isMobileDataEnabled="
				+ isMobileDataEnabled);
																  
		// With wifi off, mobile must be allowed. With wifi on and either wifi not permitted or
		// roaming permitted, the secondary APN is brought up, but only if it exists and mobile
		// data is enabled.
		if (isWifiOn == false) {
			if (isNetworkAllowed == false) {
				// only wifi is allowed, but wifi is off
				res.errorCode = -5;
				return;
			}
				
				
		} else if ((isWifiPermitted == false) || (isRoamingPermitted == true)) 
		{ // wifi is on
			
			if(isSecondaryAPNAvailable == false || isMobileDataEnabled == false) {
				// not need to turn on apn
				
			} else {
			
				Logger.getInstance().log(3, "FW_HTTP", "Wi-Fi");
				if (address != null) {
					try {
						hasRoute = manager.requestRouteToHost(getApnType(), NetworkHelper.ipToInt(address.getHostAddress()));
					} catch (Exception ex) {
						Logger.getInstance().log(3, "FW_HTTP", ex);
					}
				}

				// Without a route: register for status changes, arm a 20 s timeout and start the
				// APN, then block until one of these or closeConnection notifies.
				if (!hasRoute) {
					Logger.getInstance().log(3, "FW_HTTP", "launch secondary APN");

					waitingForApn = true;
					manager.addProgressListener(this);
					// When roaming is permitted, the timeout leaves waitingForApn set, so after 20
					// s the request goes on over whatever network is up.
					DelayedCallback timer = new DelayedCallback(new ApnTimeoutListener(this, isRoamingPermitted));

					// apn timeout
					timer.start(20 * 1000L);

					manager.startUsingNetwork(getApnType());
					Logger.getInstance().log(3, "FW_HTTP", "before wait");

					try {
						wait();
					} catch (Exception ex) {
						Logger.getInstance().log(3, "FW_HTTP", ex);
						res.errorCode = -2;
						return;
					}

					// Read again so that the route and proxy checks below see the network as it is
					// after the wait.
					network = manager.getNetworkType();
					Logger.getInstance().log(3, "FW_HTTP", "after wait " + network);

					timer.cancel();

					// Cleared by closeConnection or by the timeout when the APN is not kept, so
					// the request fails with -4 and the listener is removed.
					if (waitingForApn == false) {
						Logger.getInstance().log(3, "FW_HTTP", "ERROR_NETWORK");
						manager.removeProgressListener(this);
						res.errorCode = -4;
						return;
					}
					manager.removeProgressListener(this);
					waitingForApn = false;
				}
			}
		}

		// Still on wifi while neither wifi nor roaming is permitted: the request needs a route
		// through the APN, or it ends with -4. This is skipped when the host did not resolve.
		if (((network & 4) != 0) && !isWifiPermitted && !isRoamingPermitted) {
			if (address != null) {
				if (hasRoute == false) {
					try {
						hasRoute = manager.requestRouteToHost(getApnType(), NetworkHelper.ipToInt(address.getHostAddress()));
					} catch (Exception ex) {
						Logger.getInstance().log(3, "FW_HTTP", ex);
					}
				}
				Logger.getInstance().log(3, "FW_HTTP", "hasRoute: " + hasRoute);
				if (hasRoute == false) {
					res.errorCode = -4;
					return;
				}
			}
		}

		// A proxy is used only on a home or roaming mobile network without wifi, when proxies are
		// permitted and the system has a default host and port. E.g. network 1 with flags 1 looks
		// up the proxy; network 5 goes direct.
		if ((((network & 2) == 0) && ((network & 1) == 0)) || ((network & 4) != 0) || !isProxyPermitted) {
			Logger.getInstance().log(3, "FW_HTTP", "Working without PROXY");
		} else {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();

			if (host == null || host.equals("") == true || port == -1) {
				Logger.getInstance().log(3, "FW_HTTP", "Have no PROXY");
			} else {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
				Logger.getInstance().log(3, "FW_HTTP", "Using PROXY host=" + host + " port=" + port);
			}
		}

		try {
			if ( proxy != null) {
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			// Connect and read timeouts of 180 s each.
			connection.setConnectTimeout(180 * 1000);
			connection.setReadTimeout(180 * 1000);

			connection.setRequestProperty("User-Agent", userAgent);
		} catch (Exception ex) {
			Logger.getInstance().log(1, "FW_HTTP", ex);
			res.errorCode = -2;
			return;
		}
		res.errorCode = HttpResponse.NO_ERROR;
	}

	@Override
	protected void readResponse(HttpResponse res) {
		try {
			if (connection != null) {
				readResponseHeaders(res);
				res.dataLength = connection.getInputStream().read(res.data);
				if (res.dataLength > 0) {
					Logger.getInstance().log(3, "FW_HTTP", "[RECV] ", res.data, 0, res.dataLength);
				}
				res.errorCode = HttpResponse.NO_ERROR;
				return;
			}
		} catch (Exception ex) {
			Logger.getInstance().log(2, "FW_HTTP", "receiveData exception " + ex);
			res.errorCode = -2;
		}
		res.errorCode = -2;

	}

	@Override
	protected void doPost(HttpRequest req, HttpResponse res) {
		// The body is read until the buffer of contentLength bytes is full or the
		// body ends, and only the bytes read are sent.
		byte buffer[] = new byte[req.contentLength];
		int length = 0;

		// Each pass sends one POST, and the body is read only on the first pass, so retries resend
		// the same bytes. Only an EOFException before the last pass, while not closing, reconnects
		// through doRequest with Connection: close and runs another pass. Any other outcome ends
		// the loop, with -2 on failure.
		for (int i = 0; i < maxRetries; i++) {

			applyRequestHeaders(req);

			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// A chunk length of 0 lets the platform choose its default chunk size.
				connection.setChunkedStreamingMode(0);

				if (i == 0) {
					int n;
					while (length < buffer.length && (n = req.body.read(buffer, length, buffer.length - length)) > 0)
						length += n;
				}

				connection.connect();

				connection.getOutputStream().write(buffer, 0, length);

				// The body is logged only at level 3 and when under 20000 bytes.
				if ((Logger.getInstance().getLevel() == 3) && (req.contentLength < 20000)) {
					Logger.getInstance().log(3, "FW_HTTP", "[SEND] ", buffer, 0, req.contentLength);
				} else {
					// do not want to put big data to the log
					Logger.getInstance().log(3, "FW_HTTP", "[SEND] <data is too long>");
				}

				readResponseHeaders(res);

			} catch (Exception ex) {
				if ((ex instanceof EOFException) && (i < maxRetries - 1) && (closing == false)) {
					Logger.getInstance().log(3, "FW_HTTP", "EOF post exception, will retry " + i);
					connection.disconnect();
					doRequest(req, res);
					if ((res.errorCode == HttpResponse.NO_ERROR) && (connection != null)) {
						connection.setRequestProperty("Connection", "close");
						continue;
					}
				}

				Logger.getInstance().log(3, "FW_HTTP", "http post exception " + ex);
				res.errorCode = -2;
			}

			break;
		}
	}

	@Override
	protected void doGet(HttpRequest req, HttpResponse res) {
		// Same retry scheme as doPost: an EOFException reopens the connection through doRequest
		// and tries again, up to maxRetries passes, unless closeConnection has run.
		for (int i = 0; i < maxRetries; i++) {
			applyRequestHeaders(req);

			try {
				// getResponseCode sends the request itself, so the connect call after it finds the
				// connection already open.
				res.statusCode = connection.getResponseCode();
				connection.connect();
				readResponseHeaders(res);
			} catch (Exception ex) {
				if ((ex instanceof EOFException) && (i < maxRetries - 1) && (closing == false)) {
					Logger.getInstance().log(3, "FW_HTTP", "EOF get exception, will retry " + i);
					connection.disconnect();
					doRequest(req, res);
					if ((res.errorCode == HttpResponse.NO_ERROR) && (connection != null)) {
						connection.setRequestProperty("Connection", "close");
						continue;
					}
				}

				Logger.getInstance().log(2, "FW_HTTP", "get exception " + ex);
				res.errorCode = -2;
			}

			break;
		}
	}

	@Override
	protected void doDelete(HttpRequest req, HttpResponse res) {
		applyRequestHeaders(req);

		try {
			connection.setRequestMethod("DELETE");
			connection.connect();
			readResponseHeaders(res);
		} catch (Exception ex) {
			Logger.getInstance().log(2, "FW_HTTP", "delete exception " + ex);
			res.errorCode = -2;
		}
	}

	@Override
	protected synchronized void closeConnection() {

		Logger.getInstance().log(3, "FW_HTTP", "Closing connection...");

		closing = true;
		if (waitingForApn == true) {
			Logger.getInstance().log(3, "FW_HTTP", "closeConnection: notify");
			waitingForApn = false;
			notify();
		}

		if (connection != null) {
			if(Looper.myLooper() != null) {
				// This code might be in UI thread, call cleanup in another thread
				new DisconnectTask(this).execute(connection);
			} else {
				// Threads without a Looper disconnect inline, ignoring any error.
				try {
					connection.disconnect();
				} catch(Exception ex) {
					//
				}
			}
			
		}

        Logger.getInstance().log(3, "FW_HTTP", "Closed");
	}

}
