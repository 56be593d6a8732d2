/*
 * Resumes after the settings fetch: status 0 calls loginWithFacebook again, and any other status
 * clears the wait dialog and offers a retry.
 */
package com.lanretec.flyer;

class LoginCallback implements ResultCallback {
  final SetupScreen screen;
  LoginCallback(SetupScreen wizardScreen) {
    screen = wizardScreen;
  }
  public void onResult(int status) {
    if (status == 0) {
      screen.loginWithFacebook();
    } else {
      AppSell.getInstance().dismissWait();
      screen.showErrorPopup("!TXT_LOGIN_ERROR", new RetryLoginErrorTask(this), null);
    }
  }
}
