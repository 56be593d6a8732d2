/*
 * When the delete query is confirmed with action 0, deletes the dialog's flyer, dismisses the
 * flyer details popup and logs the deletion. Other actions do nothing but are still consumed.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class DeleteFlyerListener extends ItemHandler
{
	final FlyerDialog dialog;

	DeleteFlyerListener(final FlyerDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public boolean onAction(final int action, final Object arg)
	{
		if(action==0)
		{
			dialog.flyer.delete();
			// hide flyer details dialog
			dialog.screen.dismissPopup(true);
			dialog.screen.appModel.log("flyer deleted",1);
		}
		return true;
	}
}
