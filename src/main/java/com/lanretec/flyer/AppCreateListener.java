/*
 * Completes an asynchronous create request for a LoginHandler, reaching the app through it; the
 * wait indicator is dismissed before either outcome.
 */
package com.lanretec.flyer;

class AppCreateListener implements ResultCallback {
	final LoginHandler parent;
	
	AppCreateListener(LoginHandler parent) {
		this.parent = parent;
	}
	
	@Override
	public void onResult(int result) {
		parent.app.flushSync();
		parent.app.dismissWait();
		
		// Zero goes to the main screen; any other code shows the error prompt and leaves the
		// current screen in place.
		if (result == 0) {
			parent.app.setScreen(AppSell.SCREEN_MAIN, new ScreenEvent(1, true));
		} else {
			parent.app.confirm("!TXT_CREATE_APP_ERROR", null, null);
		}
	}
}
