/*
 * Retry for a failed signup, restarting the Facebook login through the listener's screen.
 */
package com.lanretec.flyer;

class RetrySignupErrorTask implements Runnable {
  final SignupCallback parent;
  RetrySignupErrorTask(SignupCallback signupCallback) {
    parent = signupCallback;
  }
  public void run() {
    parent.parent.screen.loginWithFacebook();
  }
}
