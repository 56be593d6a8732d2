/*
 * Last step of the splash, run when its timer fires: opens the next screen.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class SplashNavigate implements ValueListener {

	final SplashTimerStart timerStart;
	
	SplashNavigate( SplashTimerStart timerStart ) {
		this.timerStart = timerStart;
	}
	
	@Override
	public void onValue( Object obj ) {
		// Admins with no merchant yet open the settings screen first
		if ( timerStart.splash.app.isAdmin && timerStart.splash.app.appModel.getAppDetails() == null ) {
			timerStart.splash.app.switchScreen( AppSell.SCREEN_SETTINGS, null );
		} else {
			// The main screen receives event code 1 for admins and 0 for everyone else.
			timerStart.splash.app.switchScreen( AppSell.SCREEN_MAIN, new ScreenEvent( timerStart.splash.app.isAdmin?1:0 ) );
		}
	}
}
