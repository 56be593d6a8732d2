/*
 * When notified, reapplies the roller's current value with its flag set to true and returns the
 * panel to its default state with a 250 duration.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class PopupShownCallback implements ValueListener {
  final RollerScreen screen;
  PopupShownCallback(RollerScreen rollerScreen) {
    screen = rollerScreen;
  }
  @Override
  public void onValue(Object arg) {
    screen.roller.setValue(screen.roller.getValue(), true);
    screen.panel.showState(null, 250, null);
  }
}
