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
		// Re-issues action 1 on the main screen, the same action LoginRetryTask sends.
		owner.owner.SCREEN_MAIN.onAction(1,null);
	}
}
