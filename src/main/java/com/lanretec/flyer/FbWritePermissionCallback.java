/*
 * Handles the result of a Facebook write-permission request. Cancel (-5) closes the wait dialog
 * and logs. Success (0) records the grant in AppConfig, saves it, closes the wait dialog and runs
 * onGranted. Any other status closes the wait dialog and shows a confirm with
 * FbWritePermissionRetry. reloadAfter is only carried along for that retry.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AuthListener;

class FbWritePermissionCallback implements AuthListener {
   final Runnable onGranted;
   final boolean reloadAfter;

   FbWritePermissionCallback(AppSell screen, Runnable onGranted, boolean reloadAfter) {
      this.screen = screen;
      this.onGranted = onGranted;
      this.reloadAfter = reloadAfter;
   }

   final AppSell screen;

   @Override
	public void onResult(int statusCode, String userId, String token, String secret) {
      switch(statusCode) {
      case -5:
         this.screen.dismissWait();
         this.screen.appModel.logEvent("fb write perm cancelled", 1);
         break;
      case 0:
         AppConfig.setBoolean("FB_WRITE_PERMISSIONS_GRANTED", true);
         AppConfig.save();
         this.screen.appModel.logEvent("fb write perm granted", 1);
         this.screen.dismissWait();
         this.onGranted.run();
         break;
      default:
         this.screen.dismissWait();
         this.screen.confirm("!TXT_POST_PERM_ERROR", new FbWritePermissionRetry(this), null);
         this.screen.appModel.logEvent("fb write perm error", 1);
      }

   }
}
