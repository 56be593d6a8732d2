/*
 * Maps progress 0..1 to six full oscillations between 1/3 and 1, starting and ending at 1.
 */
package com.lanretec.flyer;

class PulseInterpolator implements com.lanretec.framework.ui.layout.Interpolator {
	final FlyerEditor owner;
	PulseInterpolator(FlyerEditor owner) {this.owner = owner;}
	@Override
	public float interpolate(float f) {
		return (float) ((2.0D + Math.cos(2.0F * f * Math.PI * 6.0D)) / 3.0D);
	}
}
