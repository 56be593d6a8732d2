/*
 * Runnable passed to the login error confirm; it sends action 1 to the login parent's callback
 * when one is set.
 */
package com.lanretec.flyer;

class LoginRetryTask implements Runnable
{
	final LoginResultHandler handler;

	LoginRetryTask(final LoginResultHandler handler)
	{
		this.handler=handler;
	}

	@Override
	public void run()
	{
		if(handler.owner.parent.callback!=null) handler.owner.parent.callback.onAction(1,null);
	}
}
