/*
 * Handles the no-apps query dialog: command 0 opens the storefront website in the platform
 * browser, and every command, including that one, is reported handled.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.PlatformServices;
import com.lanretec.framework.ui.ItemHandler;

class OpenWebsiteListener extends ItemHandler {
  final GetPagesCallback parent;
  OpenWebsiteListener(GetPagesCallback getPagesCallback) {
    parent = getPagesCallback;
  }
  public boolean onAction(int command, Object data) {
    if (command == 0) {
      PlatformServices.openUrl("http://www.storefront.example");
    }
    return true;
  }
}
