/*
 * Holds the URL, method, headers, body stream and content length of one request.
 */
package com.lanretec.framework.os;

import java.io.InputStream;
import java.util.Hashtable;

public class HttpRequest
{
	public String url;
	public String method;
	public Hashtable headers;
	public InputStream body;
	public int contentLength;

	protected HttpRequest()
	{
	}
}
