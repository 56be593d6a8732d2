/*
 * Runnable, queued by PopupFadeAnimation at the end of its fade, that removes the popup item from
 * the gesture display.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;

class HidePopupTask implements Runnable
{
	final PopupFadeAnimation animation;

	HidePopupTask(final PopupFadeAnimation animation)
	{
		this.animation=animation;
	}

	@Override
	public void run()
	{
		GestureDisplay.instance().removeItem("popup");
	}
}
