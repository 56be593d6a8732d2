/*
 * Interpolator for fading out a note: the value stays at 0 until index 0.7 and then rises as the
 * cube of the remaining progress. At index 1 it removes the note if the note is still current,
 * then runs onFaded.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.Interpolator;
import com.lanretec.framework.ui.layout.LayoutContainerItem;

class NoteFadeAnimation implements Interpolator
{
	final AppSell screen;
	final LayoutContainerItem note;
	final Runnable onFaded;

	NoteFadeAnimation(final AppSell screen, final LayoutContainerItem note, final Runnable onFaded)
	{
		this.screen=screen;
		this.note=note;
		this.onFaded=onFaded;
	}

	@Override
	public float interpolate(final float fIdx)
	{
		// The clean-up runs only if exactly 1.0f is passed as the final index.
		if(fIdx==1.0f)
		{
			// we're done 
			if(screen.noteLayout==note)
			{
				GestureDisplay.instance().removeItem("note");
				screen.noteLayout=null;
			}
			if(onFaded!=null)
				onFaded.run();
		}
		// Example: at 0.85, (0.85 - 0.7) / 0.3 = 0.5, which gives 0.125; at 1.0 the value is 1.
		return fIdx<0.7?0:((fIdx-0.7f)/0.3f)*(((fIdx-0.7f)/0.3f)*((fIdx-0.7f)/0.3f));
	}
}
