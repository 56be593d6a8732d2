/*
 * Runnable wrapper that calls screen.handleLaunchArgs each time it runs.
 */
package com.lanretec.flyer;

class ScreenRefreshTask implements Runnable {
   final AppSell screen;

   ScreenRefreshTask(AppSell screen) {
   	this.screen = screen;
   }

   @Override
	public void run() {
      screen.handleLaunchArgs();
   }
}
