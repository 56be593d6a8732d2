/*
 * After the server login with the Facebook token, status 0 records success and fetches pages into
 * GetPagesCallback, keeping the wait dialog; any other status clears it and offers a retry of the
 * Facebook login.
 */
package com.lanretec.flyer;

class SignupCallback implements ResultCallback {
  final FacebookLoginListener parent;
  SignupCallback(FacebookLoginListener facebookLoginListener) {
    parent = facebookLoginListener;
  }
  public void onResult(int status) {
    if (status == 0) {
      parent.screen.service.trackEventCount("signup success", 1);
      parent.screen.service.fetchPages(new GetPagesCallback(this));
    } else {
      parent.screen.service.trackEvent("setup signup error", "status=" + status, 1);
      AppSell.getInstance().dismissWait();
      parent.screen.showErrorPopup("!TXT_LOGIN_ERROR", new RetrySignupErrorTask(this), null);
    }
  }
}
