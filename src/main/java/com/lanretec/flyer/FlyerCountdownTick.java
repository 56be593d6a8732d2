/*
 * Timer callback for the flyer countdown. It calls updateCountdown, which schedules the next tick,
 * only while the popup is visible and is still the screen's popup, so the one-second loop stops
 * once either check fails.
 */
package com.lanretec.flyer;

import com.lanretec.framework.util.ValueListener;

class FlyerCountdownTick implements ValueListener
{
	final FlyerDialog dialog;

	FlyerCountdownTick(final FlyerDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public void onValue(final Object value)
	{
		// only update while the dialog is visible
		if(dialog.popup.isVisible() && dialog.screen.popupLayout==dialog.popup)
			dialog.updateCountdown();
	}
}
