/*
 * First timer step of the splash: it replaces the splash timer with one that runs SplashNavigate
 * after 3000 ms, so update can still cancel it.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.ValueListener;

class SplashTimerStart implements ValueListener {

	final SplashScreen splash;
	
	SplashTimerStart( SplashScreen splash ) {
		this.splash = splash;
	}
	
	@Override
	public void onValue( Object obj ) {
		// Start timer
		splash.timer = new DelayedCallback( new SplashNavigate( this ) );
		splash.timer.schedule( 3000 );
	}
}
