/*
 * Handles taps on the customer login panel. "close" logs a cancel, dismisses the panel if it is
 * still the shown dialog, and sends action 1 to the callback. "fblogin" and "twlogin" read the
 * provider's settings from AppConfig, show a wait dialog and start SocialLogin with a
 * CustomerLoginCallback. That callback later closes the wait dialog through this layer's screen.
 * The login commands do not return early, so they still reach the base handler after login starts.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.SocialLogin;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

import java.util.Vector;

class CustomerLoginLayer extends InputHandler {

   final LayoutContainerItem loginPanel;
   final ItemHandler callback;

   CustomerLoginLayer(AppSell screen, LayoutContainerItem loginPanel, ItemHandler callback) {
   	this.screen = screen;
   	this.loginPanel = loginPanel;
   	this.callback = callback;
   }

   final AppSell screen;

   @Override
	public boolean onCommand(String method, int type) {
      if (type == 2) {
         if (method.equals("close")) {
            screen.appModel.logEvent("customer login canceled", 1);
            // The dismiss is skipped when a different dialog has replaced the login panel
            // meanwhile.
            if (screen.dialogLayout == loginPanel)
               screen.dismissDialog(true);

            if (callback != null)
               callback.onAction(1, null);

            return true;
         }

         if (method.equals("fblogin") || method.equals("twlogin")) {
            screen.appModel.logEvent("customer login tapped " + method, 1);
            // 1 = Facebook, 2 = Twitter
            int provider = (method.equals("fblogin")) ? 1 : 2;
            // Only Facebook fills the read and write permission lists; Twitter login passes both
            // as null.
            Vector permissions = null;
            Vector writePermissions = null;
            String application;
            if (provider == 1) {
               application = AppConfig.getString("FB_APPLICATION", null);
               permissions = AppSell.splitPipe(AppConfig.getString("FB_CUST_READ_PERMISSIONS", null));
               writePermissions = AppSell.splitPipe(AppConfig.getString("FB_CUST_WRITE_PERMISSIONS", null));
            } else {
               application = AppConfig.getString("TW_APPLICATION", null);
            }

            // The wait dialog stays up until CustomerLoginCallback dismisses it on cancel or
            // failure.
            screen.showWaitDialog("!TXT_PLEASE_WAIT");
            // No return follows, so this command also falls through to super.onCommand.
            SocialLogin.login(application, permissions, writePermissions, new CustomerLoginCallback(this, provider));
         }
      }

      return super.onCommand(method, type);
   }
}
