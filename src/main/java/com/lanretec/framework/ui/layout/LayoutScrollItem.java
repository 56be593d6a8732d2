/*
 * Draws a row of page dots: one dot per page, white for the pages from start through start +
 * visible - 1 and grey for the rest. setRange stores the range and invalidates, and draw reads it
 * with the element's bounds and alpha on the next paint. HideTask hides the item when its timer
 * fires.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A scroll indicator: total dots (pages), the ones from start on for visible pages lit.
 */
public class LayoutScrollItem extends LayoutItem {

	/**
	 * visible starts at 1, so one page is lit before setRange is called.
	 */
	int start, visible = 1, total;

	public long animationStart, animationDuration;

	public LayoutRect startRect = new LayoutRect(0, 0, 0, 0), targetRect = new LayoutRect(0, 0, 0, 0);

	public LayoutScrollItem content = this, scrollIndicator = this;

	public HideTask hideTask = new HideTask();

	/** Hides the indicator when it runs. */
	public class HideTask extends TimerTask {

		Timer timer;

		public Timer getTimer() {
			// Timer(true) makes a daemon thread, and it is made lazily on first use.
			if (timer == null)
				timer = new Timer(true);
			return timer;
		}

		public void run() {
			setVisible(false);
		}
	}

	public void setRange(int start, int visible, int total) {
		this.start = start;
		this.visible = visible;
		this.total = total;
		invalidate();
	}

	public int getStart() {
		return start;
	}

	public LayoutRect getRect() {
		return element.getBounds();
	}

	public void setRect(LayoutRect r) {
		element.setPosition(r.left, r.top);
		element.setSize(r.width(), r.height());
	}

	public void show(int ms) {
		setVisible(true);
	}

	public void draw(Painter painter, int alpha) {
		// The check on total also keeps width / total from dividing by zero.
		if (total <= 0 || !element.isVisible())
			return;
		// d is one dot's cell, capped by the height. For width 100, height 20 and total 4, d =
		// min(20, 25) = 20.
		int a = alpha * element.alpha / 255, d = Math.min(element.height, element.width / total);
		for (int i = 0; i < total; i++) {
			int c = i >= start && i < start + visible ? 0xffffff : 0x808080;
			// Each dot is a d/2 square, inset d/4 in its cell and centred vertically. With d = 20
			// and i = 1 it starts 25 px in and is 10 px wide; a << 24 puts the alpha in the top
			// byte.
			painter.drawRect(element.x + i * d + d / 4, element.y + (element.height - d / 2) / 2, d / 2, d / 2, a << 24 | c, true);
		}
	}
}
