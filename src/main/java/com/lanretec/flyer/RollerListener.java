/*
 * On a type 3 roller event, shows the roller text for the current value, clamping negative values
 * to index 0, and schedules the screen's timer for 3000; other events go to the base handler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;

class RollerListener extends InputHandler {
  final RollerScreen screen;
  RollerListener(RollerScreen rollerScreen) {
    screen = rollerScreen;
  }
  public boolean onCommand(String name, int type) {
    if (type == 3 && name.equals("roller")) {
      int current = screen.roller.getValue();
      screen.caption.setText(screen.app.appModel.getRollerTexts()
          [Math.max(current, 0)]);
      screen.timer.schedule(3000);
      return true;
    }
    return super.onCommand(name, type);
  }
}
