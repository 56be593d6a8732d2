/*
 * Refreshes the flyer dialog from the model when the coupon editor reports action 0; other actions
 * are consumed with no effect.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class RefreshFlyerAfterEditListener extends ItemHandler
{
	final FlyerDialog dialog;

	RefreshFlyerAfterEditListener(final FlyerDialog dialog)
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
