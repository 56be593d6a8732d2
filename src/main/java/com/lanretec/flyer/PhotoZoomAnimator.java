/*
 * Per-frame step of the fit animation that PhotoZoomListener.fitPhoto starts. Progress is the time
 * since animStartTime divided by 250 ms, eased by its fifth power, and the photo's scale and
 * position are blended from the saved values toward the fit values. Each frame restarts the
 * listener's animator until the eased value reaches 1; then the exact fit values are applied and
 * the chain stops.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.util.ValueListener;

class PhotoZoomAnimator implements ValueListener
{
	final PhotoZoomListener listener;

	PhotoZoomAnimator(final PhotoZoomListener listener)
	{
		this.listener=listener;
	}

	@Override
	public void onValue(final Object value)
	{
		final float idx=(System.currentTimeMillis()-listener.animStartTime)/250.0f;
		final float ta=idx*(idx*(idx*(idx*idx))); // x^5 ease-in
		if(ta>=1)
		{
			listener.photo.setScale(listener.fitScale,listener.fitScale);
			listener.photo.setPosition(listener.fitX,listener.fitY);
		}
		else
		{
			final float sc=(listener.fitScale*ta)+(listener.baseScale*(1.0f-ta));
			// Example: halfway through in time, idx = 0.5 gives ta = 0.03125, so the photo has
			// moved only about 3% of the way.
			final int x=(int)(listener.fitX*ta)+(int)(listener.savedX*(1.0f-ta));
			final int y=(int)(listener.fitY*ta)+(int)(listener.savedY*(1.0f-ta));
			listener.photo.setScale(sc,sc);
			listener.photo.setPosition(x,y);
			
			// schedule the next move
			listener.animator.start(GestureDisplay.frameInterval);
		}
	}
}
