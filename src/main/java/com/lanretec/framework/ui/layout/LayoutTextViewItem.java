package com.lanretec.framework.ui.layout;

/**
 * A text of several lines, wrapped at the element's width.
 */
public class LayoutTextViewItem extends LayoutTextItem {

	public InputHandler handler;

	public Runnable pendingRebuild;

	/**
	 * Every new text also rebuilds, so the wrapped lines follow it.
	 */
	public void setText(String text) {
		super.setText(text);
		rebuild();
	}

	public void rebuild() {
		// A pending rebuild is dropped, as this one has just run.
		pendingRebuild = null;
		invalidate();
	}

	public void setHandler(InputHandler handler) {
		super.setHandler(handler);
		// The handler is also kept in this class's own field.
		this.handler = handler;
	}
}
