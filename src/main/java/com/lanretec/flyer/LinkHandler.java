/*
 * Web-view event handler for a note shown as the screen's dialog: it routes tapped links and shows
 * a loading animation while pages load. Every callback does nothing once the note is no longer the
 * dialog layout. http, mailto and tel links open outside the app. A link starting with urlPrefix
 * goes to the fallback listener as action 0 with the url, and unless that returns false, the web
 * view closes and the dialog is dismissed.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.InputDisplay;
import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;

class LinkHandler implements InputDisplay
{
	final AppSell screen;
	final LayoutContainerItem note;
	final String urlPrefix;
	final ItemHandler fallbackListener;
	final LayoutAnimationItem webNote;

	LinkHandler(final AppSell screen, final LayoutContainerItem note, final String urlPrefix, final ItemHandler fallbackListener, final LayoutAnimationItem webNote)
	{
		this.screen=screen;
		this.note=note;
		this.urlPrefix=urlPrefix;
		this.fallbackListener=fallbackListener;
		this.webNote=webNote;
	}

	@Override
	public boolean onUrl(final String sUrl)
	{
		boolean handled=false;

		if(note==screen.dialogLayout)
		{
			// The scheme checks run first, so a url that matches both http and urlPrefix is opened
			// outside the app rather than forwarded.
			if(sUrl.toLowerCase().startsWith("http"))
			{
				AppConfig.openUrl(sUrl);
				handled=true;
			}
			else if(sUrl.toLowerCase().startsWith("mailto:"))
			{
				AppConfig.sendMessage(4,sUrl.substring("mailto:".length()),"","",null,null);
				handled=true;
			}
			else if(sUrl.toLowerCase().startsWith("tel:"))
			{
				AppConfig.dial(sUrl.substring("tel:".length()),0);
				handled=true;
			}
			else if(urlPrefix!=null && sUrl.startsWith(urlPrefix))
			{
				// forward on to fallback handler, if there is one
				if(fallbackListener==null || fallbackListener.onAction(0,sUrl))
				{
					AppConfig.closeWebView();

					if(note==screen.dialogLayout)
						screen.dismissDialog(true);
				}
				handled=true;
			}
		}

		// Unmatched urls return false, and so does every url once the note is no longer the
		// dialog.
		return handled;
	}

	@Override
	public void onPageStarted(final String sUrl)
	{
		// hide content and show loading animation
		if(note==screen.dialogLayout)
		{
			webNote.startAnimation();
			webNote.setVisible(true);
		}
	}

	@Override
	public void onPageFinished(final String sUrl)
	{
		// hide animation and show content; position the web view
		if(note==screen.dialogLayout)
		{
			webNote.stopAnimation();
			webNote.setVisible(false);
			webNote.refresh();

			LayoutItem scrollLayout=screen.dialogLayout.findItem("web");
			// Places the native web view over the layout item named web, using that item's
			// position and size.
			AppConfig.setWebViewBounds(scrollLayout.getX(),scrollLayout.getY(),scrollLayout.getWidth(),scrollLayout.getHeight());
		}
	}

	@Override
	public void onPageError(final String sError)
	{
		// hide animation and show content
		if(note==screen.dialogLayout)
		{
			// Same as onPageFinished, except that the web view bounds are left unchanged.
			webNote.stopAnimation();
			webNote.setVisible(false);
			webNote.refresh();
		}
	}
}
