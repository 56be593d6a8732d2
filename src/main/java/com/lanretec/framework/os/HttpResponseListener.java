/*
 * Receives either an error status or a chunk of response data with its headers.
 */
package com.lanretec.framework.os;

import java.util.Hashtable;

public interface HttpResponseListener
{
	void onStatusCode(int status);

	void onData(int respCode, byte[] data, int length, Hashtable headers);
}
