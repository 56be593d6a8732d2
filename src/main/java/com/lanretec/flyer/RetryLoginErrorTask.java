/*
 * Retry for a failed settings fetch, restarting loginWithFacebook on the same screen.
 */
package com.lanretec.flyer;

class RetryLoginErrorTask implements Runnable {
  final LoginCallback parent;
  RetryLoginErrorTask(LoginCallback loginCallback) {
    parent = loginCallback;
  }
  public void run() {
    parent.screen.loginWithFacebook();
  }
}
