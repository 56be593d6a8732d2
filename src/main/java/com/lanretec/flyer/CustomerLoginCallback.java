package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AuthListener;

/**
 * Handles the social login result; type2 is 1 for Facebook and 2 for Twitter.
 */
class CustomerLoginCallback implements AuthListener {

   final CustomerLoginLayer parent;
   final int type2;
   
   CustomerLoginCallback(CustomerLoginLayer parent, int type2) {
   	this.parent = parent;
   	this.type2 = type2;
   }

   @Override
	public void onResult(int statusCode, String userId, String token, String secret) {
      switch (statusCode) {
      case -5:
         parent.screen.appModel.logEvent("customer login canceled", 1);
         parent.screen.dismissWait();
         break;
      case 0:
         parent.screen.appModel.logEvent("customer login succeeded", 1);
         // The wait dialog stays open while the customer login request runs.
         parent.screen.appModel.authenticateCustomer(type2, token, new LoginResultHandler(this));
         break;
      default:
         parent.screen.appModel.logEvent("customer login failed", 1);
         parent.screen.dismissWait();
         // The error text depends on the provider, and the retry task is the second action.
         parent.screen.confirm((type2 == 1)?"!TXT_FB_LOGIN_ERROR":"!TXT_TW_LOGIN_ERROR", null, new RetryTask(this));
      }
   }
}
