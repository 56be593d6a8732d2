/*
 * Runnable that removes the note item and clears the screen's noteLayout, but only while this note
 * is still the current one, so a newer note is left in place.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class RemoveNoteTask implements Runnable
{
	final AppSell screen;
	final LayoutContainerItem note;

	RemoveNoteTask(final AppSell screen, final LayoutContainerItem note)
	{
		this.screen=screen;
		this.note=note;
	}

	@Override
	public void run()
	{
		if(screen.noteLayout==note)
		{
			GestureDisplay.instance().removeItem("note");
			screen.noteLayout=null;
		}
	}
}
