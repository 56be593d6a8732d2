/*
 * Refreshes the flyer dialog when the flyer or promote editor reports action 0; every action
 * returns true.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class RefreshFlyerListener extends ItemHandler
{
	final FlyerDialog dialog;

	RefreshFlyerListener(final FlyerDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public boolean onAction(final int action, final Object arg)
	{
		if(action==0)
		{
			dialog.refresh();
		}
		return true;
	}
}
