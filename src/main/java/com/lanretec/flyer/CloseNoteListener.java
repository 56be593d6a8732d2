/*
 * Handles the close_note command in state 2 for one note: if that note is still the screen's
 * current note, it fades the note out and then runs the optional onClosed callback. Any other
 * command or state goes to the base handler.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class CloseNoteListener extends InputHandler
{
	final AppSell screen;
	final LayoutContainerItem note;
	final Runnable onClosed;

	CloseNoteListener(final AppSell screen, final LayoutContainerItem note, final Runnable onClosed)
	{
		this.screen=screen;
		this.note=note;
		this.onClosed=onClosed;
	}

	@Override
	public boolean onCommand(final String sCommand, final int nState)
	{
		boolean handled=false;

		if(nState==2 && sCommand.equals("close_note"))
		{
			// The identity check skips the fade and the callback once a different note has
			// replaced this one, but the command is still reported as handled.
			if(screen.noteLayout==note)
			{
				screen.fadeOutNote();
				if(onClosed!=null)
					onClosed.run();
			}
			handled=true;
		}
		else
		{
			handled=super.onCommand(sCommand,nState);
		}

		return handled;
	}
}
