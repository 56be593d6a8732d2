/*
 * Runnable that sends action 1 to the login parent's callback, if one is set.
 */
package com.lanretec.flyer;

class RetryTask implements Runnable
{
	final CustomerLoginCallback owner;

	RetryTask(final CustomerLoginCallback owner)
	{
		this.owner=owner;
	}

	@Override
	public void run()
	{
		if(owner.parent.callback!=null) owner.parent.callback.onAction(1,null);
	}
}
