/*
 * Draws a wait spinner of eight white square dots around the element's centre, one at full alpha
 * and the others at a third. start stamps the time and calls turn, which chains empty one-second
 * animations while the layout's root is the current screen. draw restarts that chain if it lapsed
 * and picks the bright dot from the elapsed time.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;

/**
 * A wait spinner: while started, eight dots turn once a second.
 */
public class LayoutAnimationItem extends LayoutItem {

	boolean running, turning;

	long startTime;

	public void start() {
		if (!running) {
			running = true;
			startTime = System.currentTimeMillis();
			turn();
		}
		setVisible(true);
	}

	/** Turns for a second, and again while the spinner is on the display. */
	void turn() {
		turning = true;
		GestureDisplay.startAnimation(element, new Animation(System.currentTimeMillis(), 1000, null, new Runnable() {
			public void run() {
				LayoutElement e = element;
				while (e.getContainer() != null)
					e = e.getContainer();
				// Ends the chain once stopped or off screen; a later draw calls turn again.
				turning = running && e == GestureDisplay.instance().getCurrentScreen();
				if (turning)
					turn();
			}
		}) {
			protected void applyProgress(LayoutElement e, float f) {
			}
		});
	}

	public void startAnimation() {
		start();
	}

	public void stop() {
		running = false;
		GestureDisplay.stopAnimations(element);
		invalidate();
	}

	public void stopAnimation() {
		stop();
	}

	public void draw(Painter painter, int alpha) {
		if (!running || !element.isVisible())
			return;
		if (!turning)
			turn();
		// Dots are a quarter of the radius, at least 2: a 40x40 element gives r=20, d=5.
		int a = alpha * element.alpha / 255, r = Math.min(element.width, element.height) / 2, d = Math.max(2, r / 4);
		// One step per 125 ms, eight per second: 1300 ms elapsed gives 10 % 8 = 2.
		int lit = (int) ((System.currentTimeMillis() - startTime) / 125 % 8);
		for (int i = 0; i < 8; i++) {
			double t = Math.PI * i / 4;
			int x = element.x + element.width / 2 + (int) ((r - d) * Math.sin(t)) - d / 2;
			int y = element.y + element.height / 2 - (int) ((r - d) * Math.cos(t)) - d / 2;
			painter.drawRect(x, y, d, d, (i == lit ? a : a / 3) << 24 | 0xffffff, true);
		}
	}
}
