/*
 * Retry for a failed email update; it restarts setup from the Facebook login instead of repeating
 * only the email step.
 */
package com.lanretec.flyer;

class RetryAfterEmailErrorTask implements Runnable {
  final EmailUpdateCallback parent;
  RetryAfterEmailErrorTask(EmailUpdateCallback emailUpdateCallback) {
    parent = emailUpdateCallback;
  }
  public void run() {
    parent.screen.loginWithFacebook();
  }
}
