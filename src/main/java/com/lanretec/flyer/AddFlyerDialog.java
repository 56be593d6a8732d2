/*
 * Opens the flyer editor as a dialog for adding or editing one flyer, using the add_flyer_dialog
 * layout and reporting under the update screen name.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class AddFlyerDialog extends FlyerEditor {

	public AddFlyerDialog(AppSell app ) {
		super( app, "add_flyer_dialog", 1 );
	}

	@Override
	protected String getScreenName() {
		return "update";
	}
	
	public boolean showAddFlyer( Flyer flyer, ItemHandler dialogCallback ) {
		// A null flyer opens with the add title and any other flyer with the edit title.
		openDialog( flyer == null?"!TXT_ADDFLYER_TITLE":"!TXT_ADDFLYER_EDIT_TITLE", flyer, dialogCallback );
		return showDialog();
	}
}
