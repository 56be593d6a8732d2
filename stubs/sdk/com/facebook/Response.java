// Stand-in for the Facebook Android SDK 3 class com.facebook.Response.
package com.facebook;

/** The answer to a stand-in Graph request: the request it answers and the error, if any. */
public class Response {
	final Request request;
	final Exception error;

	Response(Request request, Exception error) {
		this.request = request;
		this.error = error;
	}
}
