/*
 * Receives the Facebook login outcome: status 0 passes the access token to the service login with
 * a SignupCallback and keeps the wait dialog up, while any other status dismisses the wait.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AuthListener;

class FacebookLoginListener implements AuthListener {
  final SetupScreen screen;
  FacebookLoginListener(SetupScreen wizardScreen) {
    screen = wizardScreen;
  }
  public void onResult(int status, String userId, String accessToken, String userName) {
    switch (status) {
      case 0 :
        screen.service.trackEventCount("setup fb login successs", 1);
        screen.service.login(accessToken, new SignupCallback(this));
      break;

      // -5 is handled as a user cancel, so no error popup or retry is shown.
      case -5 :
        screen.service.trackEvent("setup fb login cancelled", userName, 1);
        AppSell.getInstance().dismissWait();
      break;

      default :
        screen.service.trackEvent("setup fb login error", userName, 1);
        AppSell.getInstance().dismissWait();
        screen.showErrorPopup("!TXT_FB_LOGIN_ERROR", new RetryFbLoginErrorTask(this), null);
      break;
    }
  }
}
