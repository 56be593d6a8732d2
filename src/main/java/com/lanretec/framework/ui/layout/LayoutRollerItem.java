/*
 * Keeps an index into options and draws the chosen option with its two neighbours in three equal
 * bands of the item's height. Setting options clamps the index, setIndex changes it silently, and
 * handleEvent turns a drag or tap into move, the one path that sends the change command.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

/**
 * A roller of options that shows the chosen one between its neighbours. A tap above or below the
 * middle, or a drag of a third of its height, moves the choice by one; a change sends
 * onCommand(command, 3) to the listener (setListener) or the containers above.
 */
public class LayoutRollerItem extends LayoutTextItem {

	String[] options = new String[0];

	int index, dragY;

	protected void init(Node n) throws FormatException {
		clickable = true;
		super.init(n);
		align = 1;
		if (n.hasAttribute("OPTIONS"))
			options = n.getAttribute("OPTIONS").split("\\|");
	}

	public void setItems(String[] options) {
		this.options = options != null ? options : new String[0];
		// With no options the inner min gives -1 and the outer max turns it into 0, so index is 0
		// even when nothing can be shown.
		index = Math.max(0, Math.min(index, this.options.length - 1));
		invalidate();
	}

	public void setOptions(String[] options) {
		setItems(options);
	}

	public void setValues(String[] options) {
		setItems(options);
	}

	public int getIndex() {
		return index;
	}

	public int getSelectedIndex() {
		return index;
	}

	public int getValue() {
		return index;
	}

	public void setIndex(int index, boolean animate) {
		// An index out of range leaves the choice as it was, and unlike move no command is sent.
		if (index >= 0 && index < options.length) {
			this.index = index;
			invalidate();
		}
	}

	public void select(int index, boolean animate) {
		setIndex(index, animate);
	}

	public void setValue(int index, boolean animate) {
		setIndex(index, animate);
	}

	public void setListener(InputHandler handler) {
		setHandler(handler);
	}

	void move(int by) {
		// At either end the clamp keeps index unchanged, so no command is sent.
		int to = Math.max(0, Math.min(options.length - 1, index + by));
		if (to != index) {
			index = to;
			invalidate();
			fireCommand(command, 3);
		}
	}

	public boolean handleEvent(LayoutElement e, int type, int x, int y) {
		if (type == 0)
			dragY = y;
		else if (type == 1 && pressed && Math.abs(y - dragY) > e.height / 3) {
			move(y < dragY ? 1 : -1);
			dragY = y;
			pressed = false;
			return true;
		} else if (type == 2 && pressed && e.containsPoint(x, y)) {
			setPressed(false);
			// A tap in the upper half steps back one option; a tap in the lower half steps forward
			// one.
			move(y < e.y + e.height / 2 ? -1 : 1);
			return true;
		}
		return super.handleEvent(e, type, x, y);
	}

	protected void onClick() {
	}

	public void draw(Painter painter, int alpha) {
		// With alpha 255 and an element alpha of 128, a is 128, so the chosen option is drawn at
		// 128 and its neighbours at 64.
		int a = alpha * element.alpha / 255, h = element.height / 3;
		for (int i = -1; i <= 1 && element.isVisible(); i++) {
			int k = index + i;
			if (k >= 0 && k < options.length)
				drawText(painter, localize(options[k]), color, element.y + (i + 1) * h, h, i == 0 ? a : a / 2, 0);
		}
	}
}
