/*
 * Timing curve for the splash animation: it holds at 0 for the first 70% of the time, then
 * accelerates, overshoots slightly and settles at 1.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.Interpolator;

class SplashEasing implements Interpolator {

	final SplashScreen splash;
	
	SplashEasing( SplashScreen splash ) {
		this.splash = splash;
	}
	
	@Override
	public float interpolate( float delta ) {
		float progress = 0.0f;
		if ( delta < 0.7f ) {
			progress = 0.0f;
		} else if ( delta < 0.9f ) {
			// Dividing by 0.19 instead of 0.2 makes k reach about 1.053 at delta 0.9, so progress
			// briefly overshoots to about 1.17.
			float k = ( delta - 0.7f )/0.19f;
			progress = k *  k * k;
		} else {
			float k = ( delta - 0.9f )/0.1f;
			// settle back from the overshoot (0.2/0.19) to 1
			float scale = k + 1.0526316f * ( 1 - k );
			// At delta 1, k is 1 and scale is 1, so progress ends at exactly 1.
			progress = scale * scale * scale;
		}
		return progress;
	}
}
