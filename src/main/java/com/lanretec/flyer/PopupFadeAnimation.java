/*
 * Interpolator for the popup fade: a cubic ease-in, so index 0.5 gives 0.125. At index 1 it queues
 * HidePopupTask with runLater rather than removing the popup during the interpolation call.
 */
package com.lanretec.flyer;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.layout.Interpolator;

class PopupFadeAnimation implements Interpolator
{
	final AppSell screen;

	PopupFadeAnimation(final AppSell screen)
	{
		this.screen=screen;
	}

	@Override
	public float interpolate(final float fIdx)
	{
		if(fIdx==1)
		{
			AppConfig.runLater(new HidePopupTask(this));
		}
		return fIdx*(fIdx*fIdx);
	}
}
