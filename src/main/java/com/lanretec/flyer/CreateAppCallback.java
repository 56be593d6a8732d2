/*
 * Last step of the setup chain: after app creation it flushes sync and clears the wait dialog,
 * then either records success and opens the main screen or offers a retry that restarts at the
 * Facebook login.
 */
package com.lanretec.flyer;

class CreateAppCallback implements ResultCallback {
  final EmailUpdateCallback parent;
  CreateAppCallback(EmailUpdateCallback emailUpdateCallback) {
    parent = emailUpdateCallback;
  }
  public void onResult(int status) {
    AppSell.getInstance().flushSync();
    AppSell.getInstance().dismissWait();
    if (status == 0) {
      parent.screen.service.trackEvent("setup app created", parent.screen.appId, 1);
      AppSell.getInstance().showScreen(AppSell.SCREEN_MAIN, new ScreenEvent(1));
    } else {
      parent.screen.service.trackEvent("setup app creation error", "status=" + status, 1);
      parent.screen.showErrorPopup("!TXT_CREATE_APP_ERROR", new RetryCreateAppTask(this), null);
    }
  }
}
