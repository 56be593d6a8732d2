/*
 * Retry for a failed app creation, restarting from the Facebook login through the callback's
 * parent.
 */
package com.lanretec.flyer;

class RetryCreateAppTask implements Runnable {
  final CreateAppCallback parent;
  RetryCreateAppTask(CreateAppCallback createAppCallback) {
    parent = createAppCallback;
  }
  public void run() {
    parent.parent.screen.loginWithFacebook();
  }
}
