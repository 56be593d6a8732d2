package com.lanretec.framework.os;

import com.lanretec.framework.util.MessageDispatcher;
import com.lanretec.framework.util.MessageHandler;

/**
 * Forwards results to the target listener through the message dispatcher.
 */
class ForwardingListener extends MessageHandler implements ResultListener
{
	@Override
	public void destroy()
	{
		MessageDispatcher.cancel(this);
	}

	final ListenerRegistry registry;
	ResultListener target;

	ForwardingListener(ListenerRegistry registry, ResultListener target)
	{
		super();
		this.registry = registry;
		this.target = target;
	}

	@Override
	public void onResult(Measurement msr)
	{
		// dispatch the event to the handling thread
		MessageDispatcher.post(this, msr);
	}

	@Override
	public void handle(Object message)
	{
		// The message is always a Measurement posted by onResult.
		target.onResult((Measurement) message);
	}

}
