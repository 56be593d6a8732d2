/*
 * Forwards every action, whatever its command or data, to the wrapped handler as command 1 with no
 * data, and reports it handled.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class CancelListener extends ItemHandler {
  final AppSell app;
  final ItemHandler listener;
  CancelListener(AppSell app_, ItemHandler listener_) {
    app = app_;
    listener = listener_;
  }
  public boolean onAction(int command, Object data) {
    listener.onAction(1, null);
    return true;
  }
}
