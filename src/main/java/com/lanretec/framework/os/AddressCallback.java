/*
 * Carries the result of an address request through the message dispatcher. reply packs a success
 * flag into a Hashtable, adds the address only on success, and posts it to this handler. handle
 * unpacks the table and calls the owner's onSuccess with the address or onFailure.
 */
package com.lanretec.framework.os;

import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;

import java.util.Hashtable;

class AddressCallback extends MessageHandler
{
	RegistrationCallback owner;

	public AddressCallback(RegistrationCallback owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * @see com.lanretec.framework.util.MessageHandler#destroy()
	 */
	@Override
	public void destroy()
	{
		MessageDispatcher.cancel(this);
	}

	/**
	 * @see com.lanretec.framework.util.MessageHandler#handle(java.lang.Object)
	 */
	@Override
	public void handle(Object message)
	{
		Hashtable h = (Hashtable) message;
		Boolean success = (Boolean) h.get("is_success");
		if (success.booleanValue())
		{
			String address = (String) h.get("address");
			owner.onSuccess(address);
		}
		else
		{
			owner.onFailure();
		}
	}

	public void reply(boolean success, String address)
	{
		Hashtable h = new Hashtable();
		h.put("is_success", new Boolean(success));
		// The address key exists only on success, so handle never looks it up after a failure.
		if (success)
		{
			h.put("address", address);
		}
		MessageDispatcher.post(this, h);
	}
}
