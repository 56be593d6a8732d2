/*
 * Runnable that deactivates the current screen and pushes the dialog layout's content as the new
 * screen. The layout is set to alpha 0 and then faded to 255 over 250 ms.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowDialogTask2 implements Runnable
{
	final AppSell screen;

	ShowDialogTask2(final AppSell screen)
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
		// The zero alpha must be set after showScreen, because the fade is started on the new
		// current screen.
		screen.dialogLayout.setAlpha(0);

		display.getCurrentScreen().fadeItem("dialog",255,250L);
	}
}
