/*
 * Animates a component between its laid-out geometry and an off-screen or collapsed geometry
 * chosen by mode. start must run before step. start sets OPENING or CLOSING on the target and
 * records the from and to rectangles and offsets in savedValues; for an opening, it also snaps the
 * target to the hidden geometry. Each step then blends the two by the time left until endTime, and
 * once that time is reached it sets the exact final values and clears both flags.
 */
package com.lanretec.framework.ui.layout;

import java.util.Hashtable;

/**
 * Slides or collapses a component into or out of its container over a set duration.
 */
public class LayoutTransition {

	public int mode;

	public long endTime;

	public long duration;

	final ComponentBase target;

	public Hashtable savedValues;

	public void step() {
		long nowTime = System.currentTimeMillis();
		// remainingFraction falls from 1 at the start to 0 at endTime. With duration 200, endTime
		// 1200 and now 1050 it is 0.75, so a left edge moving from 0 to 100 lands at 25. The
		// division is done in float, so a zero duration does not throw; its endTime equals the
		// start time, so the final branch is taken.
		float remainingFraction = (float) (endTime - nowTime) / duration;
		target.invalidate();
		LayoutRect toRect = (LayoutRect) savedValues.get("torect");
		LayoutRect fromRect = (LayoutRect) savedValues.get("fromrect");
		int transX0 = ((Integer) savedValues.get("fromxoffset")).intValue();
		int transX1 = ((Integer) savedValues.get("toxoffset")).intValue();
		int transY0 = ((Integer) savedValues.get("fromyoffset")).intValue();
		int transY1 = ((Integer) savedValues.get("toyoffset")).intValue();
		// Past the end, the target takes the saved values exactly instead of a rounded blend.
		if (nowTime >= endTime) {
			target.x = toRect.left;
			target.y = toRect.top;
			target.width = toRect.width();
			target.height = toRect.height();
			target.xOffset = transX1;
			target.yOffset = transY1;
			target.flags &= ~(ComponentBase.OPENING | ComponentBase.CLOSING);
		} else {
			int newX = GestureDisplay.round(fromRect.left * remainingFraction + (1.0F - remainingFraction) * toRect.left);
			int newY = GestureDisplay.round(fromRect.top * remainingFraction + (1.0F - remainingFraction) * toRect.top);
			int newWidth = GestureDisplay.round(fromRect.width() * remainingFraction + (1.0F - remainingFraction) * toRect.width());
			int newHeight = GestureDisplay.round(fromRect.height() * remainingFraction + (1.0F - remainingFraction) * toRect.height());
			LayoutRect newRect = LayoutRect.create(newX, newY, newWidth, newHeight);
			target.x = newRect.left;
			target.y = newRect.top;
			target.width = newRect.width();
			target.height = newRect.height();
			target.xOffset = GestureDisplay.round(transX0 * remainingFraction + (1.0F - remainingFraction) * transX1);
			target.yOffset = GestureDisplay.round(transY0 * remainingFraction + (1.0F - remainingFraction) * transY1);
			// Each frame of an opening transition fires onTransitionStart, of a closing one
			// onTransitionEnd.
			if ((target.flags & ComponentBase.OPENING) != 0) {
				target.onTransitionStart();
			} else if ((target.flags & ComponentBase.CLOSING) != 0) {
				target.onTransitionEnd();
			}
		}
		// CHANGING is cleared before the second invalidate because, in
		// LayoutElement.requestLayout, a set CHANGING bit blocks non-immediate requests.
		target.flags &= ~ComponentBase.CHANGING;
		target.invalidate();
	}

	public void start(boolean isOpen) {
		endTime = System.currentTimeMillis() + this.duration;
		// Exactly one of OPENING and CLOSING is set, replacing any earlier direction.
		target.flags = (isOpen ? ComponentBase.OPENING : ComponentBase.CLOSING) | (target.flags & ~(ComponentBase.OPENING | ComponentBase.CLOSING));
		target.beginTransition();
		savedValues = new Hashtable();
		LayoutRect from = null;
		int fromx = target.xOffset;
		int fromy = target.yOffset;
		// Modes 1 to 4 place a full-size rectangle just outside the top, bottom, left or right
		// edge. Modes 5 to 8 collapse the height at the top or bottom edge, or the width at the
		// left or right edge. Modes 6 and 8 also shift the saved offset by the collapsed size. Any
		// other mode leaves from null, which fails at from.left when opening.
		switch (mode) {
			case 1:
				from = LayoutRect.create(target.x, -target.height, target.width, target.height);
				break;
			case 2:
				from = LayoutRect.create(target.x, target.container.getHeight(), target.width, target.height);
				break;
			case 3:
				from = LayoutRect.create(-target.width, target.y, target.width, target.height);
				break;
			case 4:
				from = LayoutRect.create(target.container.getWidth(), target.y, target.width, target.height);
				break;
			case 5:
				from = LayoutRect.create(target.x, target.y, target.width, 0);
				break;
			case 6:
				from = LayoutRect.create(target.x, target.y + target.height, target.width, 0);
				fromy += target.height;
				break;
			case 7:
				from = LayoutRect.create(target.x, target.y, 0, target.height);
				break;
			case 8:
				from = LayoutRect.create(target.x + target.width, target.y, 0, target.height);
				fromx += target.width;
		}
		// An opening runs from the hidden geometry to the current one and moves the target there
		// at once. A closing runs from the current geometry to the hidden one and leaves the
		// target in place until the first step.
		if (isOpen) {
			savedValues.put("torect", LayoutRect.create(target.x, target.y, target.width, target.height));
			savedValues.put("fromrect", from);
			savedValues.put("toxoffset", new Integer(target.xOffset));
			savedValues.put("fromxoffset", new Integer(fromx));
			savedValues.put("toyoffset", new Integer(target.yOffset));
			savedValues.put("fromyoffset", new Integer(fromy));
			target.x = from.left;
			target.y = from.top;
			target.width = from.width();
			target.height = from.height();
			target.xOffset = fromx;
			target.yOffset = fromy;
		} else {
			savedValues.put("torect", from);
			savedValues.put("fromrect", LayoutRect.create(target.x, target.y, target.width, target.height));
			savedValues.put("toxoffset", new Integer(fromx));
			savedValues.put("fromxoffset", new Integer(target.xOffset));
			savedValues.put("toyoffset", new Integer(fromy));
			savedValues.put("fromyoffset", new Integer(target.yOffset));
		}
	}

	public LayoutTransition(ComponentBase target, int mode, long duration) {
		this.target = target;
		this.mode = mode;
		this.duration = duration;
	}
}
