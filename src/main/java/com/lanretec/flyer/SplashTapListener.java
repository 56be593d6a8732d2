/*
 * Input handler for screenshot mode: each touch with action 2 opens the main screen in the next
 * mode, and taps after the third exit the app.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class SplashTapListener extends InputHandler {

	final SplashScreen splash;
	final LayoutContainerItem layout;
	
	SplashTapListener( SplashScreen splash, LayoutContainerItem layout ) {
		this.splash = splash;
		this.layout = layout;
	}
	
	@Override
	public boolean onTouch( int action, int x, int y ) {
		if ( action == 2 ) {
			// A tapCount of 0, 1 or 2 opens the main screen with mode 1, 0 or 2; any later tap
			// exits.
			switch ( splash.tapCount ) {
				case 0:
					splash.app.switchScreen( AppSell.SCREEN_MAIN, new ScreenEvent( 0, 1 ) );
					break;
				case 1:
					splash.app.switchScreen( AppSell.SCREEN_MAIN, new ScreenEvent( 0, 0 ) );
					break;
				case 2:
					splash.app.switchScreen( AppSell.SCREEN_MAIN, new ScreenEvent( 0, 2 ) );
					break;
				default:
					splash.app.exit();
					break;
			}
			splash.tapCount++;
			// The overlay is reset and shown again over the new screen, so it keeps catching taps.
			layout.reset();
			GestureDisplay.instance().showScreen( layout.getView(), true );
		}
		return super.onTouch( action, x, y );
	}
}
