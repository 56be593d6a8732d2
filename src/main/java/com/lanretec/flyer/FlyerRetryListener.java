/*
 * Handles the answer to the send-failure query: code 0 shows the editor dialog again for another
 * try, and any other code closes it.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class FlyerRetryListener extends ItemHandler {
	
	final FlyerSendCallback callback;
	final int result;
	
	FlyerRetryListener( FlyerSendCallback callback, int result ) {
		this.callback = callback;
		this.result = result;
	}
	
	@Override
	public boolean onAction( int code, Object item ) {
		if ( code == 0 ) {
			// retry: show the dialog again
			callback.task.task.screen.showDialog();
		} else {
			// The dialog is released before the caller's handler receives the failed send status
			// as an Integer.
			callback.task.task.screen.releaseDialog();
			callback.task.task.screen.dialogCallback.onAction( 0, new Integer( result ) );
		}
		return true;
	}
}
