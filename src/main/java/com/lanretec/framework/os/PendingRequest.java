package com.lanretec.framework.os;

/**
 * Holds one outstanding request; cancelled starts false and is never set here.
 */
class PendingRequest
{
	int requestId;
	String url;

	AddressCallback callback;
	boolean cancelled;

	PendingRequest(int requestId, String url, AddressCallback callback)
	{
		super();
		this.url = url;
		this.requestId = requestId;
		this.callback = callback;
	}

}
