/*
 * Settles whether to post to Facebook, then asks the app for write permission and continues with a
 * FlyerSendTask.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
class FlyerPostTask implements Runnable {
	
	final FlyerEditor screen;

	FlyerPostTask( FlyerEditor screen ) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// Without a Facebook checkbox, posting defaults to true and the preference is not saved.
		boolean postToFacebook = screen.facebookButton != null?screen.facebookButton.isChecked():true;
		if ( screen.facebookButton != null ) {
			AppConfig.setBoolean( "FLYER_FB_POST", postToFacebook );
			AppConfig.save();
		}
		
		screen.app.requestFacebookWritePermission( postToFacebook, new FlyerSendTask( this, postToFacebook ) );	
	}
}
