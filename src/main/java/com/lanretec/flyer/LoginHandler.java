/*
 * Continues a login after the previous step reports: result 0 asks the model to log this username
 * in, and any other result drops the wait indicator and shows the login error.
 */
package com.lanretec.flyer;

class LoginHandler implements ResultCallback {
	final AppSell app;
	final String username;
	
	LoginHandler(AppSell app,String username) {
		this.app=app;
		this.username=username;
	}
	
	@Override
	public void onResult(int result) {
		if(result==0) // Success
			app.appModel.login(username,new AppCreateListener(this));
		else {
			app.dismissWait();
			app.confirm("!TXT_LOGIN_ERROR",null,null);
		}
	}
}
