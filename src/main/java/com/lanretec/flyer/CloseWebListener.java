/*
 * Closes the web view for a web note on the close_web command in state 2, letting an optional
 * parent ItemHandler veto the close: the parent gets action 1, and a false return keeps the view
 * open. The dialog is dismissed only while this note is still the screen's dialog layout. A cancel
 * always closes the web view after the base cancel.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class CloseWebListener extends InputHandler
{
	final AppSell screen;
	final ItemHandler parentListener;
	final LayoutContainerItem webNote;

	CloseWebListener(final AppSell screen, final ItemHandler parentListener, final LayoutContainerItem webNote)
	{
		this.screen=screen;
		this.parentListener=parentListener;
		this.webNote=webNote;
	}

	@Override
	public boolean onCommand(final String sCommand, final int nState)
	{
		// Starts true so the close_web path reports handled even when the parent vetoes it; the
		// else branch overwrites it.
		boolean handled=true;

		if(nState==2 && sCommand.equals("close_web"))
		{
			// forward on to fallback handler, if there is one
			if(parentListener==null || parentListener.onAction(1,null))
			{
				AppConfig.closeWebView();

				if(webNote==screen.dialogLayout)
					screen.dismissDialog(true);
			}
		}
		else
		{
			handled=super.onCommand(sCommand,nState);
		}

		return handled;
	}

	@Override
	public void onCancel()
	{
		super.onCancel();
		AppConfig.closeWebView();
	}
}
