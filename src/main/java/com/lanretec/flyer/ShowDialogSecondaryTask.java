/*
 * Runnable that deactivates the current screen and shows the screen's dialog layout on top. The
 * dialog starts fully transparent and its item then fades to alpha 255 over 250 ms.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowDialogSecondaryTask implements Runnable
{
	final AppSell screen;

	ShowDialogSecondaryTask(final AppSell screen)
	{
		this.screen=screen;
	}

	@Override
	public void run()
	{
		// demote current screen
		final GestureDisplay display=GestureDisplay.instance();
		display.getCurrentScreen().setActive(false);

		// add dialog layout
		display.showScreen(screen.dialogLayout.getContent(),true);
		// Alpha is set to 0 before the fade starts, so the fade runs from fully transparent.
		screen.dialogLayout.setAlpha(0);

		display.getCurrentScreen().fadeItem("dialog",255,250L);
	}
}
