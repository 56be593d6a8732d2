/*
 * Moves and resizes an element linearly toward a fixed target rectangle, starting from the bounds
 * the element has when progress is first applied.
 */
package com.lanretec.framework.ui.layout;

public class MoveAnimation extends Animation {

	LayoutRect toRect;

	LayoutRect fromRect;

	public MoveAnimation(long startTime, long dur, LayoutRect r) {
		super(startTime, dur, null);
		toRect = r;
	}

	public MoveAnimation(long startTime, long dur, LayoutRect r, Interpolator hp) {
		super(startTime, dur, hp);
		toRect = r;
	}

	protected void applyProgress(LayoutElement element, float elapsedFraction) {
		float remainingFraction = 1.0F - elapsedFraction;
		if (fromRect == null) {
			fromRect = element.getBounds();
		}
		// Size is set before position. For example, a width going from 100 to 200 at progress 0.25
		// becomes 0.75 * 100 + 0.25 * 200 = 125 before rounding.
		element.setSize(GestureDisplay.round(fromRect.width() * remainingFraction + toRect.width() * elapsedFraction), GestureDisplay.round(fromRect.height() * remainingFraction + toRect.height() * elapsedFraction));
		element.setPosition(GestureDisplay.round(fromRect.left * remainingFraction + toRect.left * elapsedFraction), GestureDisplay.round(remainingFraction * fromRect.top + toRect.top * elapsedFraction));
	}
}
