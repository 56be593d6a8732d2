package com.lanretec.framework.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Vector;

/**
 * URL query parameters in their given order. toString gives "&k1=v1&k2=v2" with the values
 * URL-encoded, so a caller drops the leading separator where it needs none.
 */
public class QueryParams {
	/**
	 * Parallel lists: index i of keys and values is one pair, and both always grow together.
	 */
	private final Vector keys = new Vector();
	private final Vector values = new Vector();

	public QueryParams() {
	}

	/**
	 * Parses "k1=v1&k2=v2"; a leading '?' or '&' is skipped and a pair without '=' gets "".
	 */
	public QueryParams(String query) {
		String[] pairs = StringUtil.split(query, '&');
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			// Only the first piece loses a '?', so "?a=1&b=2" gives a=1 and b=2.
			if (i == 0 && pair.startsWith("?"))
				pair = pair.substring(1);
			// Empty pieces, such as the one a leading '&' leaves, add no pair.
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			// The split is at the first '='. "a=b=c" gives a="b=c" and "b" gives b="". A repeated
			// key keeps its first position with the last value.
			put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/**
	 * @return the value of the first pair with this key, or null
	 */
	public String get(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : (String) values.elementAt(i);
	}

	/**
	 * Replaces the value of an existing key, otherwise appends the pair.
	 */
	public void put(String key, String value) {
		int i = keys.indexOf(key);
		if (i < 0) {
			keys.addElement(key);
			values.addElement(value);
		}
		else
			values.setElementAt(value, i);
	}

	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		Enumeration k = keys.elements(), v = values.elements();
		while (k.hasMoreElements()) {
			String value = (String) v.nextElement();
			// URLEncoder writes a space as '+', so put("q", "a b") gives "&q=a+b". A null value
			// gives "&q=".
			sb.append('&').append(encode((String) k.nextElement())).append('=').append(value == null ? "" : encode(value));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			// UTF-8 is always supported on Java, so the raw string is a fallback only.
			return s;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (Exception ex) {
			// Malformed escapes such as "%zz" throw IllegalArgumentException, and the raw text is
			// then kept.
			return s;
		}
	}
}
