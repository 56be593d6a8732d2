package com.lanretec.framework.ui.layout;

/**
 * A container element: it places its children (LayoutMeasure) by their anchors, scrolls its
 * content and routes pointer and key events to the child under the point, or to its own item.
 * Every layer shown by the display, and every container item of a layout, owns one.
 */
public class ComponentBase extends LayoutElement {

	public int scrollX, scrollY, xOffset, yOffset;

	public Object scrollState, cache;

	/**
	 * Starts with room for 4 and doubles when full (4, 8, 16); slots from childCount up are null.
	 */
	public LayoutMeasure[] children = new LayoutMeasure[4];

	protected int childCount;

	// unused on the Canvas path: CachedView caches only behind a loaded background
	public LayoutImage background;

	public ItemListener clipFilter;

	// the region repainted by CachedView's cache, in the container's coordinates
	public LayoutRect bounds = new LayoutRect();

	// 0 anchors only, 1 children stacked top to bottom, 2 left to right
	public int stacking;

	// 1 scrolls vertically by dragging, 2 horizontally
	public int scrollable;

	public InputHandler scrollListener;

	protected int contentWidth, contentHeight;

	boolean layoutSuspended, dragging, interacting;

	LayoutElement captured;

	int downX, downY, downScrollX, downScrollY;

	public void setSize(int w, int h) {
		// Layout runs on every call; the parent is told and the area repainted only when the size
		// changed.
		boolean changed = w != width || h != height;
		width = w;
		height = h;
		layout();
		if (changed) {
			notifyParentResized();
			invalidate();
		}
	}

	/**
	 * Adds element as the top child; an element that is a child already moves to the top.
	 */
	public void addItem(LayoutElement element, LayoutAnchor horizontal, VerticalAnchor vertical, int x, int y, LayoutRect margins, int sizeHint) {
		// An existing entry is dropped first, so an element appears once; it is moved without
		// detaching or stopping its animations.
		for (int i = 0; i < childCount; i++) {
			if (children[i].element == element) {
				System.arraycopy(children, i + 1, children, i, childCount - i - 1);
				children[--childCount] = null;
				break;
			}
		}
		if (childCount == children.length) {
			LayoutMeasure[] grown = new LayoutMeasure[childCount * 2];
			System.arraycopy(children, 0, grown, 0, childCount);
			children = grown;
		}
		LayoutMeasure m = new LayoutMeasure(element, horizontal, vertical, x, y, margins, sizeHint);
		children[childCount++] = m;
		element.setContainer(this);
		// Bit 2 of sizeHint gives the new child the focus.
		if ((sizeHint & 2) != 0)
			element.setFocused(true);
		layout();
		invalidate();
	}

	public void place(LayoutElement element, LayoutAnchor horizontal, VerticalAnchor vertical, int x, int y, LayoutRect margins, int sizeHint) {
		addItem(element, horizontal, vertical, x, y, margins, sizeHint);
	}

	public int indexOfItem(String id) {
		// Searches from the top, so the topmost of several same-named children wins; id must not
		// be null.
		for (int i = childCount - 1; i >= 0; i--) {
			if (id.equals(children[i].element.getName()))
				return i;
		}
		return -1;
	}

	public void removeItemAt(int index) {
		LayoutElement e = children[index].element;
		// index must be below childCount.
		System.arraycopy(children, index + 1, children, index, childCount - index - 1);
		children[--childCount] = null;
		// The capture is dropped, so later moves and the release do not reach a removed element.
		if (captured == e)
			captured = null;
		GestureDisplay.stopAnimations(e);
		e.detachFromParent();
		e.setContainer(null);
		// A removed focused child passes the focus to the new top child.
		if (e.isFocused() && childCount > 0)
			children[childCount - 1].element.setFocused(true);
		layout();
		invalidate();
	}

	public void removeItem(LayoutElement e) {
		for (int i = 0; i < childCount; i++) {
			if (children[i].element == e) {
				removeItemAt(i);
				return;
			}
		}
	}

	public int getChildCount() {
		return childCount;
	}

	public LayoutElement getChild(int index) {
		return children[index].element;
	}

	public LayoutAnchor getAnchorX(int kind) {
		return new LayoutAnchor(kind, 0, 0);
	}

	public VerticalAnchor getAnchorY(int kind) {
		return new VerticalAnchor(kind, 0, 0);
	}

	public LayoutAnchor getOffsetX(int kind) {
		return getAnchorX(kind);
	}

	public VerticalAnchor getOffsetY(int kind) {
		return getAnchorY(kind);
	}

	public LayoutAnchor scaleX(int kind) {
		return getAnchorX(kind);
	}

	public VerticalAnchor scaleY(int kind) {
		return getAnchorY(kind);
	}

	/**
	 * Places the child named id again with new anchors, position and margins.
	 */
	public void setItemFrame(String id, LayoutAnchor horizontal, VerticalAnchor vertical, int x, int y, LayoutRect margins, long sizeHint) {
		int i = indexOfItem(id);
		if (i != -1) {
			LayoutMeasure m = children[i];
			m.horizontal = horizontal;
			m.vertical = vertical;
			m.posX = x;
			m.posY = y;
			m.margins = margins;
			// Only the low 32 bits of sizeHint are kept.
			m.sizeHint = (int) sizeHint;
			layout();
			invalidate();
		}
	}

	public LayoutMeasure findMeasure(LayoutElement e) {
		for (int i = 0; i < childCount; i++) {
			if (children[i].element == e)
				return children[i];
		}
		return null;
	}

	public void beginLayout() {
		layoutSuspended = true;
	}

	public void endLayout() {
		layoutSuspended = false;
		layout();
	}

	public void beginTransition() {
		invalidate();
	}

	public void refresh() {
		layout();
		invalidate();
	}

	/**
	 * Computes every child's rectangle from its anchors (kinds as LayoutItem.kindNames: 0 keeps
	 * the child's rectangle, 1 and 2 start edge plus offset, 3 centred plus offset, 4 end edge
	 * minus offset, 5 fills the space between the margins, scaled by the offset in thousandths when
	 * it is not 0), stacking the children when stacking is set.
	 */
	public void layout() {
		// Skipped while suspended by beginLayout, and for a nested container that is still 0×0;
		// the root lays out at any size.
		if (layoutSuspended || width == 0 && height == 0 && container != null)
			return;
		int cursor = 0;
		contentWidth = contentHeight = 0;
		for (int i = 0; i < childCount; i++) {
			LayoutMeasure m = children[i];
			LayoutElement e = m.element;
			// Missing margins count as zero.
			LayoutRect mg = m.margins != null ? m.margins : new LayoutRect(0, 0, 0, 0);
			int[] h = place(m.horizontal, m.posX, e.x, e.width, width, mg.left, mg.right);
			int[] v = place(m.vertical, m.posY, e.y, e.height, height, mg.top, mg.bottom);
			if (e.isVisible()) {
				// Stacking adds a cursor: two visible children 20 high with margins 5 and 5 land
				// at y 5 and 35, the cursor ending at 60. Invisible children keep their unstacked
				// place and don't advance the cursor.
				if (stacking == 1) {
					v[0] += cursor;
					cursor = v[0] + v[1] + mg.bottom;
				} else if (stacking == 2) {
					h[0] += cursor;
					cursor = h[0] + h[1] + mg.right;
				}
			}
			m.calcedRect = LayoutRect.create(h[0], v[0], h[1], v[1]);
			// setSize and setPosition are called only on a real change.
			if (e.width != h[1] || e.height != v[1])
				e.setSize(h[1], v[1]);
			if (e.x != h[0] || e.y != v[0])
				e.setPosition(h[0], v[0]);
			if (e.isVisible()) {
				// Content size includes the end margin; invisible children don't count.
				contentWidth = Math.max(contentWidth, h[0] + h[1] + mg.right);
				contentHeight = Math.max(contentHeight, v[0] + v[1] + mg.bottom);
			}
		}
	}

	private static int[] place(LayoutAnchor a, int offset, int pos, int size, int space, int m1, int m2) {
		// Example with space 100, margins 10 and 10, size 20, offset 0: kind 3 gives
		// 10+(100-20-20)/2 = 40, kind 4 gives 100-10-20 = 70, kind 5 with offset 500 gives
		// 80*500/1000 = 40 wide. Divisions truncate.
		switch (a != null ? a.kind : 0) {
			case 1:
			case 2:
				return new int[] { m1 + offset, size };
			case 3:
				return new int[] { m1 + (space - m1 - m2 - size) / 2 + offset, size };
			case 4:
				return new int[] { space - m2 - size - offset, size };
			case 5:
				int s = space - m1 - m2;
				return new int[] { m1, offset != 0 ? s * offset / 1000 : s };
			default:
				return new int[] { pos, size };
		}
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getMaxScrollX() {
		// 0 when the content fits, so nothing scrolls.
		return Math.max(0, contentWidth - width);
	}

	public int getMaxScrollY() {
		return Math.max(0, contentHeight - height);
	}

	/**
	 * Scrolls the content, kept inside 0 and the content size minus the view size.
	 */
	public void scrollTo(int x, int y) {
		// Content 300 high in a 100-high view keeps y between 0 and 200; negative values become 0.
		x = Math.max(0, Math.min(x, getMaxScrollX()));
		y = Math.max(0, Math.min(y, getMaxScrollY()));
		if (x != scrollX || y != scrollY) {
			scrollX = x;
			scrollY = y;
			invalidate();
		}
	}

	public int getOriginX() {
		// Children draw shifted by the offset and back by the scroll position.
		return getAbsoluteX() + xOffset - scrollX;
	}

	public int getOriginY() {
		return getAbsoluteY() + yOffset - scrollY;
	}

	public boolean containsBounds(LayoutRect r) {
		// r is in content coordinates, the same as the scroll position.
		return r.left >= scrollX && r.top >= scrollY && r.right <= scrollX + width && r.bottom <= scrollY + height;
	}

	public boolean clipsBounds(LayoutRect r) {
		return !containsBounds(r) && !r.intersection(scrollX, scrollX + width, scrollY, scrollY + height).isEmpty();
	}

	public boolean handlesChild(LayoutElement child) {
		return findMeasure(child) != null && child.isActive();
	}

	public void invalidateChild(LayoutElement child, LayoutRect r) {
		child.markClean();
		bounds.set(getBounds());
		markDirty();
		invalidate();
	}

	public void updateChild(LayoutElement child, boolean value) {
		layout();
		invalidate();
	}

	/**
	 * Only one child is focused at a time; keys go to it. The focus runs up to the layer, also
	 * through containers that kept it from an earlier child.
	 */
	public void onChildFocused(LayoutElement child) {
		for (int i = 0; i < childCount; i++) {
			// Every other child loses the focus before it is passed upward.
			if (children[i].element != child)
				children[i].element.setFocused(false);
		}
		if (container != null && isFocused())
			container.onChildFocused(this);
		else if (container != null)
			setFocused(true);
	}

	public String getChildLabel(LayoutElement child) {
		return child.getName();
	}

	public void setActive(boolean active) {
		setEnabled(active);
	}

	public void setInteractive(boolean active) {
		setEnabled(active);
	}

	public void setInteracting(boolean on) {
		interacting = on;
	}

	public boolean isInteracting() {
		return interacting;
	}

	/**
	 * Fades the child named id to alpha over ms milliseconds.
	 */
	public void fadeTo(String id, int alpha, long ms) {
		fadeTo(id, alpha, ms, null);
	}

	public void fadeTo(String id, int alpha, long ms, Interpolator interpolator) {
		addAnimation(id, new FadeAnimation(System.currentTimeMillis(), ms, alpha, interpolator));
	}

	public void fadeItem(String id, int alpha, long ms) {
		fadeTo(id, alpha, ms);
	}

	/**
	 * Runs an animation on the child named id (on this container when none has that name).
	 */
	public void addAnimation(String id, Animation animation) {
		int i = indexOfItem(id);
		// Falls back to this container when no child has that name.
		GestureDisplay.startAnimation(i != -1 ? children[i].element : this, animation);
	}

	public void play(String id, Animation animation) {
		addAnimation(id, animation);
	}

	/**
	 * x and y are in the coordinates of this element's container. A press goes to the topmost
	 * visible, enabled child under it that takes it, and the moves and the release that follow go
	 * to that child. In a scrollable container a drag past GestureDisplay.dragStartDistance
	 * cancels the child's press and scrolls instead. This element's own enabled and visible flags
	 * are its container's business: the display's root screen stays reachable while
	 * setActive(false) demotes it under a new layer.
	 */
	protected boolean dispatchEvent(int type, int x, int y, int sx, int sy) {
		// Types with bit 0x10000 keep their coordinates; pointer types are turned into content
		// coordinates by subtracting position and offset and adding the scroll.
		boolean point = (type & 0x10000) == 0;
		int cx = point ? x - this.x - xOffset + scrollX : x;
		int cy = point ? y - this.y - yOffset + scrollY : y;
		// Type 0 is a press: it resets the capture and records where the drag starts.
		if (type == 0) {
			captured = null;
			dragging = false;
			downX = x;
			downY = y;
			downScrollX = scrollX;
			downScrollY = scrollY;
			// From the top child down, so the child drawn on top gets the press first.
			for (int i = childCount - 1; i >= 0; i--) {
				LayoutElement e = children[i].element;
				if (e.isVisible() && e.isActive() && e.containsPoint(cx, cy) && e.dispatchEvent(type, cx, cy, sx, sy)) {
					captured = e;
					return true;
				}
			}
			// A scrollable container claims every press, so the moves after it can scroll even
			// when no child took it.
			return super.dispatchEvent(type, x, y, sx, sy) || scrollable != 0;
		}
		// Types 2, -1 and 65541 end the gesture.
		boolean end = type == 2 || type == -1 || type == 65541;
		// A drag starts only on a move past the start distance along the scroll axis, and only
		// when there is something to scroll.
		if (type == 1 && scrollable != 0 && !dragging
				&& Math.abs(scrollable == 1 ? y - downY : x - downX) > GestureDisplay.dragStartDistance
				&& (scrollable == 1 ? getMaxScrollY() : getMaxScrollX()) > 0) {
			dragging = true;
			if (captured != null) {
				// The captured child gets -1 at the current point, ending its press.
				captured.dispatchEvent(-1, cx, cy, sx, sy);
				captured = null;
			}
		}
		if (dragging) {
			// Relative to the press: pressed at y 300 with scrollY 0, a finger at y 250 scrolls to
			// 50.
			if (scrollable == 1)
				scrollTo(scrollX, downScrollY - (y - downY));
			else
				scrollTo(downScrollX - (x - downX), scrollY);
			if (end) {
				dragging = false;
				if (scrollListener != null)
					scrollListener.onRelease();
			}
			// While dragging, every event is used for scrolling and reaches no child.
			return true;
		}
		if (captured != null) {
			LayoutElement e = captured;
			if (end)
				captured = null;
			return e.dispatchEvent(type, cx, cy, sx, sy);
		}
		return super.dispatchEvent(type, x, y, sx, sy);
	}

	/**
	 * Keys go to the focused child, else to this element's item.
	 */
	protected boolean dispatchPoint(int keyChar, int key) {
		// Only a focused, visible and active child gets the key, the topmost first.
		for (int i = childCount - 1; i >= 0; i--) {
			LayoutElement e = children[i].element;
			if (e.isFocused() && e.isVisible() && e.isActive() && e.dispatchPoint(keyChar, key))
				return true;
		}
		return super.dispatchPoint(keyChar, key);
	}
}
