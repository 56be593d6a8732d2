package com.lanretec.framework.ui.layout;

/**
 * An item in a list row that a sideways swipe opens (state 1, a swipe to the left) and closes
 * (state 0); each change sends onCommand(command, 3).
 */
public class LayoutDrawerItem extends LayoutItem {

	int state, downX;

	public LayoutDrawerItem touchState = this;

	public LayoutDrawerItem() {
		listener = new DrawerTouchHandler(this);
	}

	public int getState() {
		return state;
	}

	public int getId() {
		return 0;
	}

	public boolean handleTouch(int id, int type, int x, int y) {
		// A press records where it began and claims the touch.
		if (type == 0) {
			downX = x;
			return true;
		}
		// Moves no farther than dragStartDistance are not claimed. Moving left opens (state 1) and
		// moving right closes (state 0).
		if (type == 2 && Math.abs(x - downX) > GestureDisplay.dragStartDistance) {
			int to = x < downX ? 1 : 0;
			// The command is sent only when the state actually changes.
			if (to != state) {
				state = to;
				invalidate();
				fireCommand(command, 3);
			}
			return true;
		}
		return false;
	}
}
