/*
 * Runnable that deactivates the current screen and shows the popup layout's content on top. The
 * layout is set fully transparent and the item named popup then fades to alpha 255 over 250 ms.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;

class ShowPopupTask implements Runnable
{
	final AppSell screen;

	ShowPopupTask(final AppSell screen)
	{
		this.screen=screen;
	}

	@Override
	public void run()
	{
		// demote current screen
		final GestureDisplay display=GestureDisplay.instance();
		display.getCurrentScreen().setActive(false);

		// add popup layout
		display.showScreen(screen.popupLayout.getContent(),true);
		screen.popupLayout.setAlpha(0);

		display.getCurrentScreen().fadeItem("popup",255,250L);
	}
}
