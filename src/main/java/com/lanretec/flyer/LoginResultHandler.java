package com.lanretec.flyer;

class LoginResultHandler implements ResultCallback
{
	final CustomerLoginCallback owner;

	LoginResultHandler(final CustomerLoginCallback owner)
	{
		this.owner=owner;
	}

	@Override
	public void onLoginResult(final int facebook)
	{
		// The progress indicator is hidden before branching, so it goes away on both success and
		// failure.
		owner.owner.screenManager.hideProgress();
		if(owner.owner.screenManager.dialogLayout==owner.owner.SCREEN_START)
			owner.owner.screenManager.dismissDialog(true);

		if(facebook==0)
		{
			owner.owner.SCREEN_MAIN.onAction(0,null);
		}
		else
		{
			// Result 0 is success and goes straight to the main screen; any other result asks the
			// user to retry, and the message depends on whether provider is 1.
			owner.owner.screenManager.confirm(owner.provider==1?"!TXT_FB_LOGIN_ERROR":"!TXT_TW_LOGIN_ERROR",null,new LoginRetryTask(this));
		}
	}
}
