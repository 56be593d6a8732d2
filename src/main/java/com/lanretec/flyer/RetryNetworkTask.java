/*
 * Retry for the no-network popup; loginWithFacebook checks connectivity again.
 */
package com.lanretec.flyer;

class RetryNetworkTask implements Runnable {
  final SetupScreen screen;
  RetryNetworkTask(SetupScreen wizardScreen) {
    screen = wizardScreen;
  }
  public void run() {
    screen.loginWithFacebook();
  }
}
