/*
 * Retry for a failed Facebook login, calling loginWithFacebook again on the listener's screen.
 */
package com.lanretec.flyer;

class RetryFbLoginErrorTask implements Runnable {
  final FacebookLoginListener parent;
  RetryFbLoginErrorTask(FacebookLoginListener facebookLoginListener) {
    parent = facebookLoginListener;
  }
  public void run() {
    parent.screen.loginWithFacebook();
  }
}
