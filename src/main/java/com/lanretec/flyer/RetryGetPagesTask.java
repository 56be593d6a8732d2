/*
 * Retry for a failed page fetch; reaches the screen through three parents and restarts the
 * Facebook login.
 */
package com.lanretec.flyer;

class RetryGetPagesTask implements Runnable {
  final GetPagesCallback parent;
  RetryGetPagesTask(GetPagesCallback getPagesCallback) {
    parent = getPagesCallback;
  }
  public void run() {
    parent.parent.parent.screen.loginWithFacebook();
  }
}
