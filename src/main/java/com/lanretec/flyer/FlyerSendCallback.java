/*
 * Receives the save result of a flyer send, records a tracking event, then either closes the
 * editor or offers a retry. It reaches the editor through FlyerSendTask and its FlyerPostTask.
 */
package com.lanretec.flyer;

class FlyerSendCallback implements ResultCallback {
	
	final FlyerSendTask task;
	
	FlyerSendCallback( FlyerSendTask task ) {
		this.task = task;
	}
	
	@Override
	public void onResult( int code ) {
		// The wait dialog that FlyerSendTask opened is dismissed on both outcomes.
		task.task.screen.app.dismissWait();
		// Code 0 means success, and the caller's handler then receives 0.
		if ( code == 0 ) {
			task.task.screen.app.appModel.trackEvent( task.task.screen.getActionPrefix() + task.task.screen.getScreenName() + " send success", 1 );
			task.task.screen.app.appModel.trackEvent( "flyer template", task.task.screen.templates[ task.task.screen.templateIndex ].getId(), 1 );
			task.task.screen.releaseDialog();
			task.task.screen.app.dismissDialog( true );
			task.task.screen.dialogCallback.onAction( 0, new Integer( code ) );
		} else {
			task.task.screen.app.appModel.trackEvent( task.task.screen.getActionPrefix() + task.task.screen.getScreenName() + " send failed", "status=" + code, 1 );
			// The failing code is kept in the retry listener so that cancelling can pass it on.
			task.task.screen.app.showQueryDialogWithValue( "!TXT_ADD_FLYER_ERROR", "!TXT_RETRY", "!TXT_CANCEL", (Object) null, new FlyerRetryListener(this,code) );
		}
	}
}
