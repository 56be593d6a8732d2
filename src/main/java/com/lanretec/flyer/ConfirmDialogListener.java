/*
 * Maps a dialog result to one of two callbacks: action 0 runs confirmAction, which must be
 * non-null, and every other action runs cancelAction if one was given. Every action is reported as
 * handled.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class ConfirmDialogListener extends ItemHandler
{
	final AppSell screen;
	final Runnable confirmAction, cancelAction;

	ConfirmDialogListener(final AppSell screen, final Runnable confirmAction, final Runnable cancelAction)
	{
		this.screen=screen;
		this.confirmAction=confirmAction;
		this.cancelAction=cancelAction;
	}

	@Override
	public boolean onAction(final int action, final Object arg)
	{
		if(action==0)
		{
			confirmAction.run();
		}
		else
		{
			if(cancelAction!=null)
				cancelAction.run();
		}

		return true;
	}
}
