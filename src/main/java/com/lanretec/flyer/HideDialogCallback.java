/*
 * Value callback that removes the item named dialog from the gesture display and ignores the value
 * passed in.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.util.ValueListener;

class HideDialogCallback implements ValueListener
{
	final AppSell screen;

	HideDialogCallback(final AppSell screen)
	{
		this.screen=screen;
	}

	@Override
	public void onValue(final Object value)
	{
		GestureDisplay.instance().removeItem("dialog");
	}
}
