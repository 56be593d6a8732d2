package com.lanretec.flyer;

import com.lanretec.framework.util.DelayedTask;
import com.lanretec.framework.util.ValueListener;

class SplashTimerStart implements ValueListener {

	final SplashScreen splash;
	
	SplashTimerStart( SplashScreen splash ) {
		this.splash = splash;
	}
	
	@Override
	public void onValue( Object obj ) {
		// Start timer
		splash.timer = new DelayedTask( new SplashNavigate( this ) );
		splash.timer.schedule( 3000 );
	}
}
