/*
 * Touch handler that pans and zooms a photo inside its image item and, when the touch ends,
 * animates the photo back within limits. A touch down records the start point, offset and scale
 * and stops any running animation. Move, zoom and drag events update the drag offset or the scale
 * ratio and apply them through applyTransform. Touch codes 2 and 65541 call fitPhoto, which
 * computes the target scale and offset and starts PhotoZoomAnimator, which reads the saved and fit
 * fields directly.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutImage;
import com.lanretec.framework.ui.layout.LayoutImageItem;
import com.lanretec.framework.util.DelayedCallback;

class PhotoZoomListener extends InputHandler
{
	final AppSell screen;
	final LayoutImageItem photo;

	PhotoZoomListener(final AppSell screen, final LayoutImageItem photo)
	{
		this.screen=screen;
		this.photo=photo;
		// the photo is panned and zoomed at its own size inside the view
		((LayoutImage)photo.getElement()).applyLayoutFlags(LayoutImage.PANNED);
	}

	/**
	 * Offset added on top of the scaled position: taken from the finger delta on plain moves, or
	 * as given by drag events.
	 */
	int dragDx=0, dragDy=0;
	/**
	 * Touch point and photo offset at touch down. applyTransform scales the offset's distance from
	 * this point, so the zoom stays anchored where the touch began.
	 */
	int startX=0, startY=0, targetX=0, targetY=0;
	/**
	 * Scale at touch down, and the zoom ratio applied on top of it.
	 */
	float startScale=1.0f, scale=1.0f;
	/**
	 * Set by a zoom event; after that, plain moves leave the drag offset alone until the next
	 * touch down.
	 */
	boolean dragging;
	final DelayedCallback animator=new DelayedCallback(new PhotoZoomAnimator(this));
	long animStartTime;
	/**
	 * Shared with PhotoZoomAnimator: the saved values are where the fit animation starts and the
	 * fit values are where it ends.
	 */
	int savedX, savedY, fitX, fitY;
	float baseScale, fitScale;

	@Override
	public boolean onTouch(final int nTouch, final int nTouchX, final int nTouchY)
	{
		boolean handled=true;

		switch(nTouch)
		{
		case 0:
			// set initial drag params
			startX=nTouchX;
			startY=nTouchY;
			targetX=photo.getOffsetX();
			targetY=photo.getOffsetY();
			startScale=photo.getScale();
			scale=1.0f;
			dragDx=0;
			dragDy=0;
			dragging=false;
			// Stops a fit animation in progress so it does not keep moving the photo during the
			// new gesture.
			animator.stop();

			photo.setTouching(true);
			break;

		case 2:
		case 65541:
			// make sure the end position is valid
			photo.setTouching(false);
			fitPhoto();
			// After fitting, the touch end is still passed to the base handler.
			handled=super.onTouch(nTouch,nTouchX,nTouchY);
			break;

		case 1:
			// make sure current drag params are applied
			if(!dragging)
			{
				dragDx=nTouchX-startX;
				dragDy=nTouchY-startY;
				applyTransform();
			}
			break;

		case 65542:
			// zoom photo
			dragging=true;
			// The two coordinates carry a ratio here; for example, 300 and 200 give a scale of 1.5
			// relative to touch down.
			scale=(float)nTouchX/nTouchY;
			applyTransform();
			break;

		case 65543:
			// drag photo
			dragDx=nTouchX;
			dragDy=nTouchY;
			applyTransform();
			break;

		default:
			handled=super.onTouch(nTouch,nTouchX,nTouchY);
			break;
		}

		return handled;
	}

	private void applyTransform()
	{
		// Example: with the touch at 100, the offset at 40 and a scale of 2, the offset moves to
		// 100 + (40 - 100) * 2 = -20, so the image point under the finger stays put.
		final int x=(int)(startX+(targetX-startX)*scale);
		final int y=(int)(startY+(targetY-startY)*scale);
		photo.setPosition(x+dragDx,y+dragDy);
		photo.setScale(startScale*scale,startScale*scale);
	}

	private void fitPhoto()
	{
		final int right=photo.getWidth();
		final int bottom=photo.getHeight();
		final int width=photo.getImageWidth();
		final int height=photo.getImageHeight();
		baseScale=fitScale=photo.getScale();
		// Caps the shown size at five times the view on each axis; otherwise it enlarges a photo
		// smaller than the view on both axes. A 100x100 photo in a 300x200 view at scale 1 gets
		// fitScale = min(3, 2) = 2.
		if(width*fitScale>right*5 || height*fitScale>bottom*5)
		{
			// scale photo down to 5x
			fitScale=Math.min((float)(right*5)/(float)width,(float)(bottom*5)/(float)height);
		}
		else if(width*fitScale<right && height*fitScale<bottom)
		{
			// scale photo up to fit the view
			fitScale=Math.min((float)right/(float)width,(float)bottom/(float)height);
		}
		savedX=fitX=photo.getOffsetX();
		if(baseScale!=fitScale)
			fitX=(int)(((savedX-right/2)*fitScale/baseScale)+right/2);
		if(fitX>0)
			fitX=0;
		else if(fitX<right-width*fitScale)
			fitX=(int)(right-width*fitScale);
		if(width*fitScale<right)
			fitX=(int)((right-width*fitScale)/2);
		savedY=fitY=photo.getOffsetY();
		if(baseScale!=fitScale)
			fitY=(int)(((savedY-bottom/2)*fitScale/baseScale)+bottom/2);
		if(fitY>0)
			fitY=0;
		else if(fitY<bottom-height*fitScale)
			fitY=(int)(bottom-height*fitScale);
		if(height*fitScale<bottom)
			fitY=(int)((bottom-height*fitScale)/2);
		// When nothing changes, no animation starts and the photo stays where the gesture left it.
		if(baseScale!=fitScale || savedX!=fitX || savedY!=fitY)
		{
			// start animating the transition
			animStartTime=System.currentTimeMillis();
			animator.start(GestureDisplay.frameInterval);
		}
	}
}
