/*
 * Variant of the flyer editor for the app's promotion flyer, using the promote_dialog layout with
 * its own screen name and empty picture.
 */
package com.lanretec.flyer;

import java.util.Hashtable;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonObject;

class PromoteDialog extends FlyerEditor {

	public PromoteDialog(AppSell app ) {
		super( app, "promote_dialog", 4 );
	}

	@Override
	protected void saveFlyer( String flyerId, String defaultNotif, String flyerTitle, byte[] previewBytes, JsonObject fieldValues, String layout, Hashtable files, String details, boolean notifFacebook, ResultCallback callback ) {
		// Always saves under the promote flyer id, adding a new one when no promote flyer exists
		// yet, and ignores the flyerId and defaultNotif passed in.
		app.appModel.addOrUpdateFlyer( app.appModel.getPromoteFlyerId(), app.appModel.getPromoteFlyer() == null, 0, null, flyerTitle, previewBytes, fieldValues, layout, null, files, details, notifFacebook, 0, 0, 0, null, null, app.appModel.getAppDetails().getId(), callback );
	}

	@Override
	protected String getScreenName() {
		return "promote";
	}

	@Override
	protected String getEmptyPicName() {
		return "empty_promote";
	}
	
	public boolean showPromote( ItemHandler dialogCallback ) {
		// Opens with the current promote flyer, which may be null.
		openDialog( "!TXT_PROMOTE_DIALOG_TITLE", app.appModel.getPromoteFlyer(), dialogCallback );
		return showDialog();
	}
}
