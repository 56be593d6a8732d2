/*
 * Dismisses the screen's dialog on action 1, unless a parent ItemHandler is set and returns false
 * when given the same action and argument. Other actions are ignored but reported as handled.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;

class DialogResultListener extends ItemHandler
{
	final AppSell screen;
	final ItemHandler parentListener;

	DialogResultListener(final AppSell screen, final ItemHandler parentListener)
	{
		this.screen=screen;
		this.parentListener=parentListener;
	}

	@Override
	public boolean onAction(final int action, final Object arg)
	{
		if(action==1)
		{
			if(parentListener==null || parentListener.onAction(1,arg))
				screen.dismissDialog(true);
		}
		return true;
	}
}
