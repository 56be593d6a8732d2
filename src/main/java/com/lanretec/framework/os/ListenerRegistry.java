package com.lanretec.framework.os;

import java.util.Hashtable;

/**
 * Maps each listener to one forwarding handler. Registering the same listener twice has no effect.
 */
public abstract class ListenerRegistry
{

	/** listeners mapped to their forwarding handlers */
	protected Hashtable listeners = new Hashtable();

	protected int maxListeners = 3;

	/**
	 * Called whenever a listener has been added to the registry.
	 */
	protected abstract void onRegistered();

	public void register(ResultListener l)
	{
		// Locks the registry so the check and insert are one step, and onRegistered runs only for
		// new listeners.
		synchronized (this)
		{
			if (listeners.containsKey(l) == false)
			{
				// add the listener together with its forwarding handler
				listeners.put(l, new ForwardingListener(this, l));

				onRegistered();
			}
		}
	}

	public abstract Measurement getLastLocation();
}
