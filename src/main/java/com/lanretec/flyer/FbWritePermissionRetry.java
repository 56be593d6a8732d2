/*
 * Retries a failed write-permission request by calling requestFacebookWritePermission again with
 * the parent callback's reloadAfter flag and onGranted action.
 */
package com.lanretec.flyer;

class FbWritePermissionRetry implements Runnable {
   @Override
   public void run() {
      this.parent.screen.requestFacebookWritePermission(this.parent.reloadAfter, this.parent.onGranted);
   }

   FbWritePermissionRetry(FbWritePermissionCallback parent) {
   	this.parent = parent;
   }
   final FbWritePermissionCallback parent;
}
