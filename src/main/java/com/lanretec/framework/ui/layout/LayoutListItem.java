package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.Node;

/**
 * A list whose selection is dropped when it loses the focus, unless flags has 0x400000.
 */
public class LayoutListItem extends LayoutListExItem {

	public boolean focusResetPending;

	LayoutListItem(Node n) {
		super(n);
	}

	public boolean onFocusChanged(LayoutElement e) {
		// The flag is set before the task runs, so a focus change during the task does not start
		// another.
		if (!e.isFocused() && !focusResetPending) {
			focusResetPending = true;
			new ListItemFocusResetTask(this).run();
		}
		return true;
	}

	public void rebuildRows() {
		rebuild();
	}

	public void layoutRows() {
		getComponent().layout();
	}
}
