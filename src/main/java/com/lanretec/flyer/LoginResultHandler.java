/*
 * Handles a login result for the owner's parent panel: it hides the wait dialog and dismisses the
 * login panel if that panel is still the dialog. Result 0 is then reported to the parent callback
 * as action 0; any other result shows an error confirm, whose retry task sends action 1. Provider
 * 1 selects the first error text, and any other provider the second.
 */
package com.lanretec.flyer;

class LoginResultHandler implements ResultCallback
{
	final CustomerLoginCallback owner;

	LoginResultHandler(final CustomerLoginCallback owner)
	{
		this.owner=owner;
	}

	@Override
	public void onResult(final int result)
	{
		owner.parent.screen.hideWaitDialog();
		if(owner.parent.screen.dialogLayout==owner.parent.loginPanel)
			owner.parent.screen.dismissDialog(true);

		if(result==0)
		{
			if(owner.parent.callback!=null) owner.parent.callback.onAction(0,null);
		}
		else
		{
			owner.parent.screen.confirm(owner.provider==1?"!TXT_FB_LOGIN_ERROR":"!TXT_TW_LOGIN_ERROR",null,new LoginRetryTask(this));
		}
	}
}
