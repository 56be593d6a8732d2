/*
 * Oscillates through six full cycles as input goes from 0 to 1, staying between 1/3 and 1 and
 * starting and ending at 1.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.Interpolator;

class WobbleInterpolator implements Interpolator {
  final RollerScreen owner;
  WobbleInterpolator(RollerScreen rollerScreen) {
    owner = rollerScreen;
  }
  public float interpolate(float input) {
    return (float) ((2 + Math.cos(2 * input * Math.PI * 6)) / 3.0);
  }
}
