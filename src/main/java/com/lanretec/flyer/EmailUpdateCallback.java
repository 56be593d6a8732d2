/*
 * Handles the email update result: status 0 asks the service to create the app with the screen's
 * appId, chaining to CreateAppCallback; any other status clears the wait dialog and offers a retry
 * of the login flow.
 */
package com.lanretec.flyer;

class EmailUpdateCallback implements ResultCallback {
  final SetupScreen screen;
  EmailUpdateCallback(SetupScreen wizardScreen) {
    screen = wizardScreen;
  }
  public void onResult(int status) {
    if (status == 0) {
      screen.service.trackEvent("setup create app", screen.appId, 1);
      screen.service.createApp(screen.appId, new CreateAppCallback(this));
    } else {
      AppSell.getInstance().dismissWait();
      screen.service.trackEvent("setup email update error", "status=" + status, 1);
      screen.showErrorPopup("!TXT_CREATE_APP_ERROR", new RetryAfterEmailErrorTask(this), null);
    }
  }
}
