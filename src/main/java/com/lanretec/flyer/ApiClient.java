package com.lanretec.flyer;

import android.content.Context;
import android.provider.Settings;

import com.lanretec.framework.os.HttpResponseListener;
import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.HttpConnection;
import com.lanretec.framework.ui.impl.UIManagerHolder;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonBoolean;
import com.lanretec.framework.util.JsonNumber;
import com.lanretec.framework.util.JsonObject;
import com.lanretec.framework.util.JsonParser;
import com.lanretec.framework.util.JsonString;
import com.lanretec.framework.util.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * The shop server's client. Each command is a POST of a JSON object to the setting SERVER_URL plus
 * the command name, answered by a JSON object whose "status" is 0 or an error code. A full URL with
 * no body is a plain GET. Each request runs on its own HttpConnection, and the answers come back on
 * the message dispatcher.
 */
public class ApiClient
{
	/**
	 * The requests still waiting for their answer.
	 */
	Vector calls;
	/**
	 * Looked up once and kept for the client's lifetime.
	 */
	private String deviceId;

	public ApiClient()
	{
		calls = new Vector();
	}

	/**
	 * The device's Android id, or a random one for this run when the device has none.
	 */
	public String getDeviceId()
	{
		if (deviceId == null)
		{
			Context context = AppContextHolder.getContext();
			if (context != null)
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Clearing the sign bit keeps the hex text free of a minus sign, up to 16 digits. The
			// id is new on each run.
			if (deviceId == null)
				deviceId = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
		}
		return deviceId;
	}

	public void request(String action, JsonObject fields, ResponseHandler handler)
	{
		requestWithFlags(action, fields, 0, handler);
	}

	/**
	 * No flags are defined beyond 0, the plain request.
	 */
	public void requestWithFlags(String action, JsonObject fields, int flags, ResponseHandler handler)
	{
		// An action starting with "http" is a full URL; otherwise it is appended to SERVER_URL, so
		// "collect" becomes SERVER_URL + "collect". Without the setting the bare action is used.
		String url = action.startsWith("http") ? action : AppConfig.getString("SERVER_URL", "") + action;
		// The flags are not read. Null fields send a GET.
		new Call(this, handler, null, null).start(url, fields != null ? fields.toString() : null);
	}

	/**
	 * Drops the requests in flight, so their answers reach no handler.
	 */
	public void reset()
	{
		// Iterates over a copy, since finish removes each call from calls.
		Vector pending = (Vector) calls.clone();
		for (Enumeration e = pending.elements(); e.hasMoreElements();)
			((Call) e.nextElement()).finish();
	}

	/**
	 * Sends a statistics hit as the "collect" command; nothing waits for its answer.
	 */
	public void sendAnalytics(Hashtable params)
	{
		JsonObject hit = new JsonObject();
		for (Enumeration keys = params.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			hit.put(key, (String) params.get(key));
		}
		// The null handler means the answer is dropped once it arrives.
		request("collect", hit, null);
	}

	/**
	 * Fetches an image into the image cache; the callback gets 0 and the cache key, or the error
	 * status and null.
	 */
	public void download(String url, String cacheKey, ValueCallback callback)
	{
		new Call(this, null, cacheKey, callback).start(url, null);
	}

	/**
	 * The answer's top-level keys with String, Long and Boolean for the plain values; objects and
	 * arrays stay as they are, and nulls are left out.
	 */
	static Hashtable toHashtable(JsonObject answer)
	{
		Hashtable table = new Hashtable();
		for (Enumeration keys = answer.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			JsonValue value = answer.get(key);
			if (value instanceof JsonString)
				table.put(key, ((JsonString) value).getText());
			else if (value instanceof JsonBoolean)
				table.put(key, Boolean.valueOf(((JsonBoolean) value).getValue()));
			else if (value instanceof JsonNumber)
			{
				try
				{
					// A number that getLong cannot read stays a JsonNumber.
					table.put(key, Long.valueOf(((JsonNumber) value).getLong()));
				}
				catch (NumberFormatException e)
				{
					table.put(key, value);
				}
			}
			else if (value instanceof JsonObject || value instanceof JsonArray)
				table.put(key, value);
		}
		return table;
	}

	/**
	 * One request on its own connection: it gathers the answer's chunks and hands the whole answer
	 * on when the last one has come.
	 */
	static class Call implements HttpResponseListener
	{
		final ApiClient owner;
		final ResponseHandler handler;
		final String cacheKey;
		final ValueCallback callback;
		HttpConnection connection;
		ByteArrayOutputStream body;
		boolean done;

		Call(ApiClient owner, ResponseHandler handler, String cacheKey, ValueCallback callback)
		{
			this.owner = owner;
			this.handler = handler;
			this.cacheKey = cacheKey;
			this.callback = callback;
			body = new ByteArrayOutputStream();
		}

		void start(String url, String json)
		{
			// Registered before the request starts, so reset can drop it while it is in flight.
			owner.calls.addElement(this);
			connection = new HttpConnection();
			connection.setListener(this);
			if (json == null)
				connection.request(url, "GET", null, null, 0);
			else
			{
				// The length sent is the UTF-8 byte count, not the character count.
				byte[] bytes = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				Hashtable headers = new Hashtable();
				headers.put("Content-Type", "application/json; charset=utf-8");
				connection.request(url, "POST", headers, new ByteArrayInputStream(bytes), bytes.length);
			}
		}

		/**
		 * Ends the connection's thread; later chunks of this request are dropped.
		 */
		boolean finish()
		{
			// Only the first finish returns true, so a request is answered at most once, even
			// after reset or an error status.
			boolean first = !done;
			done = true;
			owner.calls.removeElement(this);
			connection.destroy();
			return first;
		}

		@Override
		public void onData(int respCode, byte[] data, int length, Hashtable headers)
		{
			// A negative length marks the end of the data.
			if (length >= 0)
				body.write(data, 0, length);
			else if (finish())
			{
				// Any non-2xx code is delivered as status -1 with no data.
				if (respCode / 100 != 2)
					deliver(-1, null);
				else if (callback != null)
					store();
				else
					deliver(0, body.toByteArray());
			}
		}

		@Override
		public void onStatusCode(int status)
		{
			// An error status ends the request: a download callback gets a null value, a handler
			// an empty table.
			if (finish())
			{
				if (callback != null)
					callback.onValue(status, null);
				else if (handler != null)
					handler.onResponse(status, new Hashtable());
			}
		}

		/**
		 * Keeps the image in the UI manager's image cache, where the screens look images up by key.
		 */
		private void store()
		{
			UIManagerHolder.getInstance().putImage(cacheKey, new ByteArrayInputStream(body.toByteArray()));
			callback.onValue(0, cacheKey);
		}

		/**
		 * A JSON object answer gives its "status"; any other answer, as a template page, is the
		 * text under "body" with status 0.
		 */
		private void deliver(int status, byte[] bytes)
		{
			if (callback != null)
				callback.onValue(status, null);
			else if (handler != null)
			{
				Hashtable response = new Hashtable();
				if (bytes != null)
				{
					String text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
					// Text not starting with "{" is not parsed; a JSON object without "status"
					// gives -1.
					JsonValue answer = text.startsWith("{") ? JsonParser.parse(text) : null;
					if (answer instanceof JsonObject)
					{
						response = toHashtable((JsonObject) answer);
						// The answer's own status replaces the 0 passed in.
						status = ((JsonObject) answer).getInt("status", -1);
					}
					else
						response.put("body", text);
				}
				handler.onResponse(status, response);
			}
		}
	}
}
