package com.lanretec.flyer;

import java.util.Hashtable;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.util.JsonObject;

class PromoteDialog extends FlyerEditor {

	final AppSell app2;

	/**
	 * This editor variant uses the "promote_dialog" layout with the value 4 passed to the editor.
	 */
	public PromoteDialog(AppSell app ) {
		super( app, "promote_dialog", 4 );
		this.app2 = app;
	}

	@Override
	protected void saveFlyer( String flyerId, String defaultNotif, String flyerTitle, byte[] previewBytes, JsonObject fieldValues, String layout, Hashtable files, String details, boolean notifFacebook, ResultCallback callback ) {
		// The new-flyer flag is true when there is no current flyer. The defaultNotif and flyerId
		// arguments are ignored here.
		app2.appModel.addOrUpdateFlyer( app2.appModel.getPromoteFlyerId(), app2.appModel.getPromoteFlyer() == null, 0, null, flyerTitle, previewBytes, fieldValues, layout, null, files, details, notifFacebook, 0, 0, 0, null, null, app2.appModel.getAppDetails().getId(), callback );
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
		// Always edits the current flyer.
		openDialog( "!TXT_PROMOTE_DIALOG_TITLE", app2.appModel.getPromoteFlyer(), dialogCallback );
		return showDialog();
	}
}
