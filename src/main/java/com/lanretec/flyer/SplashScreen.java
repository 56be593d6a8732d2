package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.BaseControl;
import com.lanretec.framework.ui.LayoutControl;
import com.lanretec.framework.ui.NamedControlHost;
import com.lanretec.framework.ui.TrackInfo;
import com.lanretec.framework.ui.UiElement;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.DelayedCallback;

/** Splash Screen */
class SplashScreen extends UiElement implements NamedControlHost {
	LayoutControl splashView;
	final AppSell app;
	DelayedCallback timer;
	int tapCount = 0;
	
	/** Splash screen constructor */
	SplashScreen( AppSell app ) {
		this.app = app;
	}
	
	/**
	 * Returns true when SCREENSHOT_MODE_EX is 1. In that case an input overlay replaces the normal
	 * timed splash.
	 */
	private boolean showScreenshotMode() {
		boolean result = false;
		// Any other value, including an unset key (default 0), keeps the normal splash.
		if ( AppConfig.getInt( "SCREENSHOT_MODE_EX", 0 ) == 1 ) {
			// Screenshot mode: each tap on the overlay opens the next main screen variant
			LayoutContainerItem layout = new LayoutContainerItem();
			// A null background string is passed with 0x200.
			layout.setBackground( (String) null, 0x200 );
			layout.setInputHandler( new SplashTapListener( this, layout ) );
			GestureDisplay.instance().showScreen( layout.getView(), true );
			
			result = true;
		}
		
		return result;
	}
	
	/** Returns the screen id */ 
	@Override
	public int getState() {
		return AppSell.SCREEN_START;
	}

	/** Unused */ 
	@Override
	public void onEvent( int id, Object param ) {
		
	}
	
	/** Handles the screen activation event by creating the splash layout.
	 * @param param an Object which may contain a supplied event.
	 */ 
	@Override
	public void handleEvent( Object param ) {
		// Admins get their own splash layout, which onShow leaves unfilled and unanimated.
		splashView = getUi().createLayout( "TXT_APP_SHORT_CAPTION", app.isAdmin?"admin_splash":"splash", this );
		splashView.reloadLayout();	
	}
	/** Unsupported operation */ 
	@Override
	public boolean onKeyPress( int scanCode, int type ) {
		return false;
	}

	/** Unsupported operation */ 
	@Override
	public boolean onPointerEvent( int code, int x, int y ) {
		return false;
	}

	/** Unsupported operation */ 
	@Override
	public boolean onNamedEvent( String name, int type ) {
		return false;
	}
	
	@Override
	public BaseControl getControl() {
		return splashView;
	}
	
	@Override
	public TrackInfo[] loadItems( Object trackbar ) { return null; }
	
	/** Actions performed upon showing the Splash Screen: filling in the images and name, starting a timer and the animation. */ 
	@Override
	public void onShow() {
		if ( !app.isAdmin ) {
			LayoutContainerItem root = splashView.getLayoutRoot();

			// Logo
			LayoutImageItem imgLogo = (LayoutImageItem)root.findItem( "logo" );
			imgLogo.setImage( app.appModel.getAppIcon( imgLogo, 0 ) );

			// Cover
			LayoutImageItem imgCover = (LayoutImageItem)root.findItem( "cover" );
			imgCover.setImage( app.appModel.getAppCover( imgCover, 0 ) );

			// Name
			LayoutTextItem txt = (LayoutTextItem)root.findItem( "name" );
			txt.setText( app.appModel.getName( txt, 0 ) );


		}
		
		// The overlay must be decided before the timer. In screenshot mode no timer starts and no
		// animation runs, so navigation happens only through taps.
		boolean specialSplash = showScreenshotMode();
		
		if ( !specialSplash ) {
			// Start the splash timer
			timer = new DelayedCallback( new SplashTimerStart( this ) );
			timer.schedule( 0 );
		}
		
		// Animate items
		if ( !app.isAdmin && !specialSplash ) {
			// The 3000 ms animation is shaped by SplashEasing, so items stay hidden for the first
			// 70 percent.
			splashView.getLayoutRoot().animate( "end", System.currentTimeMillis(), 3000, new SplashEasing( this ), null );
		}
	}
	
	/** Stops the splash timer */ 
	@Override
	public void update() {
		// Cancelling here stops navigation. The timer field may hold either stage of the chain.
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
	}
	/** onRefresh - Unused */ 
	@Override
	public void onRefresh() {
	}
	/** onCommit - Unused */ 
	@Override
	public void onCommit() {		
	}
	/** Unused */
	@Override
	public void refreshAll() {
	}
}
