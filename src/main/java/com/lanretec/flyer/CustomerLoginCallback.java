/*
 * Routes the result of a social login started by CustomerLoginLayer by status code. A cancel or
 * failure logs the event and closes the wait dialog. Success logs and passes the token to the app
 * model to authenticate the customer.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AuthListener;

/**
 * Handles the social login result; provider is 1 for Facebook and 2 for Twitter.
 */
class CustomerLoginCallback implements AuthListener {

   final CustomerLoginLayer parent;
   final int provider;
   
   CustomerLoginCallback(CustomerLoginLayer parent, int provider) {
   	this.parent = parent;
   	this.provider = provider;
   }

   @Override
	public void onResult(int statusCode, String userId, String token, String secret) {
      switch (statusCode) {
      // -5 is treated as a user cancel, so no retry is offered.
      case -5:
         parent.screen.appModel.logEvent("customer login canceled", 1);
         parent.screen.dismissWait();
         break;
      case 0:
         parent.screen.appModel.logEvent("customer login succeeded", 1);
         parent.screen.appModel.authenticateCustomer(provider, token, new LoginResultHandler(this));
         break;
      default:
         parent.screen.appModel.logEvent("customer login failed", 1);
         parent.screen.dismissWait();
         // Reached for any status other than -5 or 0; the message key is chosen by provider, and a
         // RetryTask built from this callback is the third confirm argument.
         parent.screen.confirm((provider == 1)?"!TXT_FB_LOGIN_ERROR":"!TXT_TW_LOGIN_ERROR", null, new RetryTask(this));
      }
   }
}
