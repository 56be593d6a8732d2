/*
 * Holds one response's error code, status code, headers and a data buffer with its filled length.
 */
package com.lanretec.framework.os;

import java.util.Hashtable;

public class HttpResponse
{
	public static final int NO_ERROR = 0;
	public static final int ERR_GENERIC = -1;
	public static final int ERR_NO_MORE_CONNECTIONS = -3;

	public int errorCode;

	public int statusCode;
	public byte[] data;
	public int dataLength;
	public Hashtable headers;

	public HttpResponse()
	{
		// Fixed 20000-byte buffer that is reused for each block; dataLength tells how much of it
		// is valid.
		data = new byte[20000];
		headers = new Hashtable();
	}


}
