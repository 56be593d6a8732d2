package com.lanretec.flyer;

class AppCreateListener implements ResultCallback {
	final LoginHandler app;
	
	AppCreateListener(LoginHandler app) {
		this.app = app;
	}
	
	@Override
	public void onResult(int result) {
		// The wait dialog is dismissed before either outcome so it never stays over the main
		// screen or the error prompt.
		app.app.flushSync();
		app.app.dismissWait();
		
		// Zero means success; any other result shows the creation error.
		if (result == 0) {
			app.app.setScreen(AppSell.SCREEN_MAIN, new ScreenEvent(1, true));
		} else {
			app.app.confirm("!TXT_CREATE_APP_ERROR", null, null);
		}
	}
}
