package com.lanretec.framework.os;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.ConnectionManagerImpl;
import com.lanretec.framework.os.impl.LogManager;
import com.lanretec.framework.util.Base64;
import com.lanretec.framework.util.Md5Digest;
import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;
import com.lanretec.framework.util.NamedThread;
import com.lanretec.framework.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Performs HTTP requests on its own thread and posts the responses to the listener.
 */
public abstract class HttpConnector extends MessageHandler implements Runnable
{
	/**
	 * Static and rebuilt by every constructor, so all connectors share the value built last.
	 */
	protected static String userAgent;

	private boolean destroyed;
	protected boolean aborted;

	private HttpRequest request;
	private HttpResponse response;
	private HttpResponseListener listener;
	private NamedThread connectorThread;
	private int networkFlags;
	private String user;
	private String password;
	private int apnType;
	protected Object requestLock;
	/** lock that this thread uses to wait for the response to be read */
	protected Object readLock;
	private ConnectionManager connectionManager = ConnectionManagerImpl.getInstance();

	private int nonceCount;

	private String authHeader = null;
	private int authType = 0;

	/**
	 * HTTPConnector constructor
	 */
	protected HttpConnector()
	{
		request = new HttpRequest();
		response = new HttpResponse();
		// Default network flags until setNetworkFlags changes them; doRequest reads the bits.
		networkFlags = 259;
		requestLock = new Object();
		readLock = new Object();

		userAgent = buildUserAgent();

		LogManager.getLogger().logFormatted(3, "FW_HTTP", "creating HTTP {0}", new Object[] {
				getThreadName()
		});

		// The worker thread must start before the constructor waits, because only run() sets
		// threadReady.
		connectorThread = new NamedThread("HTTPConnector_" + hashCode(), this);
		connectorThread.start();
		// Blocks until run() has reached its request wait. A request issued earlier would notify
		// requestLock with no waiter, and that request would be lost.
		synchronized (this)
		{
			if (!threadReady)
			{
				try
				{
					wait();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Builds a Digest Authorization header (RFC 2617) from the given challenge.
	 */
	private String buildDigestAuth(String wwwAuth)
	{
		String result = "";

		// Expects the challenge to begin with "Digest"; a null challenge throws here.
		wwwAuth = wwwAuth.substring("Digest".length()).trim();

		String realm = "";
		String qop = "";
		String nonce = "";
		String opaque = "";
		String algorithm = "MD5";
		String cnonce = "";

		String[] pairs = StringUtil.split(wwwAuth, ',');
		for (int i = 0; i < pairs.length; i++)
		{
			// Quotes are removed before splitting on '=', and only the text before a second '=' is
			// kept. A nonce containing '=' is therefore cut short.
			String[] pair = StringUtil.split(StringUtil.replace(pairs[i]
					.trim(), "\"", ""), '=');
			if (pair.length > 1)
			{
				if (pair[0].equals("realm"))
					realm = pair[1];
				else if (pair[0].equals("qop"))
					qop = pair[1];
				else if (pair[0].equals("nonce"))
					nonce = pair[1];
				else if (pair[0].equals("opaque"))
					opaque = pair[1];
				else if (pair[0].equals("algorithm"))
					algorithm = pair[1];
				else if (pair[0].equals("cnonce"))
					cnonce = pair[1];
			}
		}

		// A fresh client nonce is made only on the first use of a nonce; later counts keep the
		// cnonce parsed from the header.
		if (nonceCount == 1)
		{
			cnonce = StringUtil.randomToken(16).toLowerCase();
		}
		String nonceCountHex = Integer.toHexString(nonceCount);
		// Zero-pads the count to 8 hex digits, e.g. nonceCount 26 gives "0000001a".
		String nc = StringUtil.repeat("0", 8 - nonceCountHex
				.length())
				+ nonceCountHex;

		// get the part starting from the path
	    String uri = request.url.substring(request.url.indexOf("//") +"//".length());
	    int pathend = uri.indexOf('?');
	    if (pathend != -1) {
        	uri = uri.substring(0, pathend);
	    }
	    int startpath = uri.indexOf('/');
	    if (startpath == -1) {
	    	uri = "/";
	    } else {
	    	uri = uri.substring(startpath);
	    }

		String response = computeDigest(request.method, realm, user,
				password, nonce, cnonce, uri, algorithm, qop, nc);

		result      = StringUtil.formatMessage("Digest username=\"{0}\",realm=\"{1}\",nonce=\"{2}\",uri=\"{3}\",qop={4},nc={5},cnonce=\"{6}\",response=\"{7}\"",
			new Object[] { user, realm, nonce, uri, qop, nc, cnonce, response });
 
		if (opaque.length() > 0)
		{
			result += StringUtil.formatMessage(",opaque=\"{0}\"",
					new Object[] { opaque });
		}

		// MD5 is the default, so the algorithm is sent only when it differs.
		if (algorithm.length() > 0 && !algorithm.equals("MD5"))
		{
			result += StringUtil.formatMessage(",algorithm={0}",
					new Object[] { algorithm });
		}
		return result;
	}

	/**
	 * Computes the request digest according to RFC 2617.
	 */
	private String computeDigest(String method, String realm, String user,
			String password, String nonce, String cnonce, String uri,
			String algorithm, String qop, String nc)
	{
		String HA1 = "";

		// Without MD5-sess, HA1 is hashed only once, inside the response expression below.
		HA1 = user + ":" + realm + ":" + password;

		if (algorithm.equals("MD5-sess"))
		{
			HA1 = md5Hex(HA1) + ":" + nonce + ":" + cnonce;
		}

		String HA2 = method + ":" + uri;

		return md5Hex(md5Hex(HA1) + ":" + nonce + ":" + nc + ":"
				+ cnonce + ":" + qop + ":" + md5Hex(HA2));
	}

	private String toHex(byte byteData[])
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < byteData.length; i++)
		{
			// Adding 0x100 forces three hex digits, so substring(1, 3) keeps two digits with a
			// leading zero, e.g. 0x0a gives "0a".
			sb.append(Integer.toHexString((byteData[i] & 0xff) + 0x100)
					.substring(1, 3).toLowerCase());
		}
		return sb.toString();
	}

	private String md5Hex(String msg)
	{
		Md5Digest md5 = new Md5Digest();
		// Uses the platform default charset, so non-ASCII credentials hash as that charset encodes
		// them.
		byte[] b = msg.getBytes();
		md5.update(b, 0, b.length);
		byte[] digest = new byte[16];
		md5.digest(digest, 0);
		return toHex(digest);
	}

	/**
	 * Closes the current connection before a new request is made.
	 */
	private void fullAbort()
	{
		// Aborts the running request and drops its undelivered messages before a new request
		// reuses the shared request and response objects.
		LogManager.getLogger().writeMessage(3, "FW_HTTP", "fullAbort: start");
		// close connection
		abort();
		// close the blocking read
		synchronized (readLock)
		{
			readLock.notify();
		}
		LogManager.getLogger().writeMessage(3, "FW_HTTP", "fullAbort: readLock notified");
		// Cancels while holding requestLock. The worker holds that lock for its whole loop except
		// while waiting, so cancel runs only while the worker is idle or waiting.
		synchronized (requestLock)
		{
			MessageDispatcher.cancel(this);
		}
		LogManager.getLogger().writeMessage(3, "FW_HTTP", "fullAbort: end");
	}

	@Override
	public void destroy()
	{
		LogManager.getLogger().writeMessage(3, "FW_HTTP", "destroy: start");
		// Set before the notifies, so a thread woken from either wait sees it and leaves the loop.
		destroyed = true;
		// close the connection
		abort();
		// close the blocking read
		synchronized (readLock)
		{
			readLock.notify();
		}
		LogManager.getLogger().writeMessage(3, "FW_HTTP", "destroy: readLock notified");
		// wake up the thread waiting for a request
		synchronized (requestLock)
		{
			requestLock.notify();
		}

		MessageDispatcher.cancel(this);
		LogManager.getLogger().writeMessage(3, "FW_HTTP", "destroy: end");
	}

	/**
	 * Opens the connection for the request
	 */
	protected abstract void doRequest(HttpRequest req, HttpResponse resp);

	public void setListener(HttpResponseListener l)
	{
		listener = l;
	}

	protected abstract void readResponse(HttpResponse resp);

	/**
	 * Called when the run method has posted a response.
	 */
	@Override
	public void handle(Object o)
	{
		// Runs on the dispatcher thread. Afterwards it releases the worker, which is blocked until
		// this chunk is consumed, since response.data is reused.
		if (listener != null)
		{
			LogManager.getLogger().writeMessage(3, "FW_HTTP",
					"onEvent " + response.errorCode + " " + response.statusCode);

			if (response.errorCode == HttpResponse.NO_ERROR)
			{
				listener.onData(response.statusCode, response.data,
						response.dataLength, response.headers);
			}
			else
			{
				listener.onStatusCode(response.errorCode);
			}
		}
		// when the data has been read, notify the readLock to enable the
		// stream to be read
		// and go on
		synchronized (readLock)
		{
			readLock.notify();
		}
	}

	/**
	 * Public method to perform a request.
	 */
	public void request(String url, String method, Hashtable headers,
			InputStream content, int contentLength)
	{
		// Request fields are written outside the lock, so the previous request must be stopped
		// first.
		fullAbort();
		// Must be cleared after fullAbort, because abort() sets it.
		aborted = false;
		// set values to the public request object - on each request
		request.url = url;
		request.method = method;
		request.headers = headers;
		request.body = content;
		request.contentLength = contentLength;
		try
		{
			// open thread lock
			synchronized (requestLock)
			{
				LogManager.getLogger().writeMessage(3, "FW_HTTP", "make request - before notify");
				// notify the thread lock -
				requestLock.notify();
			}
		}
		catch (IllegalMonitorStateException e)
		{
			LogManager.getLogger().logError(e);
		}
	}

	protected String buildUserAgent()
	{
		return StringUtil.formatMessage("Mozilla/5.0({0};U;{1})", new Object[] {
				AppConfig.getPlatformName(), AppConfig.getPlatformVersion() });
	}

	public void setNetworkFlags(int networkFlags)
	{
		this.networkFlags = networkFlags;
	}

	protected int getNetworkFlags()
	{
		return networkFlags;
	}

	protected abstract void doPost(HttpRequest req, HttpResponse resp);

	protected abstract void doDelete(HttpRequest req, HttpResponse resp);

	protected abstract void doGet(HttpRequest req, HttpResponse resp);

	/**
	 * Aborts the current request.
	 */
	public void abort()
	{
		// Set before notifying, so the woken worker sees it and stops posting.
		aborted = true;
		// close the blocking read
		synchronized (readLock)
		{
			readLock.notify();
		}
		try
		{
			closeConnection();
		}
		catch (Exception e)
		{
		}
	}

	public int getApnType()
	{
		return apnType;
	}

	public int getStatusCode()
	{
		// Response is created in the constructor, so the 200 fallback is not reached through shown
		// code.
		return response != null ? response.statusCode : 200;
	}

	/**
	 * Close the connection
	 */
	protected abstract void closeConnection();

	private boolean threadReady;

	@Override
	public void run()
	{
		// The worker holds requestLock except while waiting on it. A notify from request()
		// therefore arrives only while the worker waits.
		synchronized (requestLock)
		{
			requestLoop: while (true)
			{
				if (destroyed)
				{
					break;
				}
				// signal the constructor that the thread is ready
				synchronized (this)
				{
					if (!threadReady)
					{
						threadReady = true;
						notify();
					}
				}

				try
				{
					requestLock.wait();
				}
				catch (InterruptedException e)
				{
					LogManager.getLogger().logMessage(2, "http thread break");
					break;
				}
				if (destroyed)
				{
					break;
				}

				// With no connection allowance, the error is posted without opening a connection.
				if (connectionManager.getNetworkType() == 0)
				{
					response.errorCode = HttpResponse.ERR_NO_MORE_CONNECTIONS;
				}
				else
				{
					doRequest(request, response);
					LogManager.getLogger().writeMessage(3, "FW_HTTP",
							"Connection opened " + request.url + " "
									+ response.errorCode);
				}

				// check the response code and send the data to the viewer thread
				if (response.errorCode == HttpResponse.NO_ERROR)
				{
					if (request.headers == null)
						request.headers = new Hashtable();
					// Basic credentials are built once and reused for later requests.
					if (authHeader == null && authType == 0
							&& user != null && user.length() > 0)
					{
						String s = user + ":" + password;
						authHeader = "Basic "
								+ new String(
										new Base64()
												.encode(s
														.getBytes(), false));
					}

					if (authHeader != null)
					{
						// Each digest request raises the nonce count. The header is then rebuilt
						// from the previous header text, which must still parse as a Digest
						// challenge.
						if (authType == 1)
						{
							nonceCount++;
							authHeader = buildDigestAuth(authHeader);
						}
						request.headers.put("Authorization", authHeader);
					}
					// set 0 as readpos
					response.headers.clear();
					response.dataLength = 0;

					LogManager.getLogger().writeMessage(3, "FW_HTTP",
							"Before " + request.method + " "
									+ response.errorCode);
					// set when the first response block has already been read
					boolean readDone = false;
					// Digest requests are sent twice: first to obtain the 401 challenge, then with
					// the answer. readDone marks that the first response block is already read and
					// must not be read again.
					request.headers.put("Connection", "keep-alive");
					if (request.method.equals("POST"))
					{
						// digest authentication: retry after a 401 challenge
						if (authType == 1 && user != null
								&& user.length() > 0)
						{
							doPost(request, response);
							if (response.errorCode == HttpResponse.NO_ERROR)
							{
								readResponse(response);
								if (response.statusCode == 401)
								{
									// A new challenge restarts the nonce count at 1, which also
									// creates a new cnonce.
									nonceCount = 1;
									authHeader = buildDigestAuth((String)response.headers.get("WWW-Authenticate"));
									request.headers.put("Authorization", authHeader);
									// reset the request body
									try
									{
										// The POST body is sent a second time, so it must support
										// reset. If the reset fails, the request is not retried.
										request.body.reset();
									} catch (IOException e)
									{
										LogManager.getLogger().writeMessage(1,
												"FW_HTTP", "Error while reseting POST data");
										LogManager.getLogger().writeLog(1,
												"FW_HTTP", e);
										response.errorCode = HttpResponse.ERR_GENERIC;
									}
									if (response.errorCode == HttpResponse.NO_ERROR)
									{
										doPost(request, response);
									}
								}
								else
								{
									readDone = true;
								}
							}
						}
						else
						{
							doPost(request, response);
						}
					}
					else if (request.method.equals("DELETE"))
					{
						// digest authentication: retry after a 401 challenge
						if (authType == 1 && user != null
								&& user.length() > 0)
						{
							doDelete(request, response);
							if (response.errorCode == HttpResponse.NO_ERROR)
							{
								readResponse(response);
								if (response.statusCode == 401)
								{
									nonceCount = 1;
									authHeader = buildDigestAuth((String)response.headers.get("WWW-Authenticate"));
									request.headers.put("Authorization", authHeader);
									doDelete(request, response);
								}
								else 
								{
									readDone = true;
								}
							}
						}
						else
						{
							doDelete(request, response);
						}
					}
					else if (authType == 1 && user != null
							&& user.length() > 0)
					{
						// Perform the Digest authentication
						doGet(request, response);
						if (response.errorCode == HttpResponse.NO_ERROR)
						{
							readResponse(response);
							// Do the authentication
							if (response.statusCode == 401)
							{
								nonceCount = 1;
								authHeader = buildDigestAuth((String)response.headers.get("WWW-Authenticate"));
								request.headers.put("Authorization", authHeader);
								doGet(request, response);
							}
							else
							{
								readDone = true;
							}
						}
					}
					else
					{
						doGet(request, response);
					}

					LogManager.getLogger().writeMessage(3, "FW_HTTP",
							"After " + request.method + " " +
									response.errorCode);

					// read from the stream till the end or until an error occurs
					while (response.errorCode == HttpResponse.NO_ERROR)
					{
						if (!readDone)
						{
							readResponse(response);
						}
						else
						{
							readDone = false;
						}
						// the stream returned "-1": no more data
						if (response.dataLength == -1)
						{
							LogManager.getLogger().writeMessage(3, "FW_HTTP",
									"no more data");
							break;
						}
						// lock the read wait lock
						synchronized (readLock)
						{
							if (aborted == false)
							{
								// send the message to the handler
								MessageDispatcher.post(this, response);
							}
							// wait until the handler has processed the data
							// or the connector is aborted or destroyed
							if (destroyed == false && aborted == false)
							{
								try
								{
									readLock.wait();
								}
								catch (InterruptedException e)
								{
									LogManager.getLogger().logError(e);
									break requestLoop;
								}
							}
							if (destroyed)
							{
								break requestLoop;
							}
							// stop reading - i.e. don't post any more messages to the handler
							if (aborted)
								break;

						}
					}
				}

				// post the final response unless the operation was aborted
				if (aborted == false)
				{
					// Posts once more after the body: the end marker or an error code.
					MessageDispatcher.post(this, response);
				}
				// On each loop close connections
				closeConnection();
			}
		}
		LogManager.getLogger().logMessage(2, "http thread end");

	}
}
