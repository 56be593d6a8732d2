package com.lanretec.framework.os;

/**
 * Holds one queued registration; started starts false and is set when PushManager starts it.
 */
class PendingRequest
{
	int port;
	String address;

	AddressCallback callback;
	boolean started;

	PendingRequest(int port, String address, AddressCallback callback)
	{
		super();
		this.address = address;
		this.port = port;
		this.callback = callback;
	}

}
