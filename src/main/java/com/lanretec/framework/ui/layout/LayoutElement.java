/*
 * Holds an element's geometry, alpha and a bit set of state flags, and forwards state changes to
 * its attached layout item and its container. The flag setters that notify first compare against
 * the current state, so their callbacks fire only on real changes. requestLayout sets the CHANGING
 * bit to collapse repeated layout requests, and several paths clear it again. Coordinates x and y
 * are relative to the container; the absolute variants add the container's origin. Points and
 * events go only to the layout item, while an action the item does not handle is passed up to the
 * container.
 */
package com.lanretec.framework.ui.layout;

/*
 * Base class for anything placed by a layout: position, size, state flags, the attached
 * layout item and the containing component.
 */

public abstract class LayoutElement {

	public abstract void setSize(int px, int py);

	protected String name;

	protected Object tag;

	public int x;

	public int y;

	public int width;

	public int height;

	public int alpha;

	// label obtained from the container, cached after the first lookup
	protected String cachedLabel;
	protected ComponentBase container;
	public LayoutItem layoutItem;
	/**
	 * Bit set of the state constants below; the constructor starts it at VISIBLE | ENABLED, which
	 * is 5.
	 */
	public int flags;
	private final static int VISIBLE = 1;
	private final static int FOCUSED = 2;
	private final static int ENABLED = 4;
	private final static int DIRTY = 8;
	private final static int EXCLUDED = 128;
	// set by setLayoutPending()
	private final static int LAYOUT_PENDING = 0x20;
	/**
	 * CHANGING marks a layout request already sent to the container. requestLayout sets it.
	 * markClean, setAlpha, setPosition, notifyStateChanged, showing through setVisible,
	 * clearBounds and detachFromParent clear it.
	 */
	static final int CHANGING = 0x10;
	private final static int SCROLLVISIBLE = 0x40;
	static final int CLOSING = 0x10000;
	static final int OPENING = 0x8000;

	public void onTransitionStart() {}

	public LayoutElement() {
		alpha = 255;
		flags = VISIBLE | ENABLED;
		layoutItem = null;
	}

	public int getAlpha() {
		return alpha;
	}

	public LayoutItem getLayoutItem() {
		return layoutItem;
	}

	public String getName() {
		return name;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLeft() {
		return x;
	}

	public int getTop() {
		return y;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getAbsoluteX() {
		return container != null ? x + container.getOriginX() : x;
	}

	public int getAbsoluteY() {
		return container != null ? y + container.getOriginY() : y;
	}

	public boolean isInsideParent() {
		return container != null && container.containsBounds(getBounds());
	}

	public boolean isClippedByParent() {
		return container != null && container.clipsBounds(getBounds());
	}

	public boolean isHandledByParent() {
		return container != null ? container.handlesChild(this) : false;
	}

	public boolean isDirty() {
		return (flags & DIRTY) != 0;
	}

	public boolean isVisible() {
		return (flags & VISIBLE) != 0;
	}

	public boolean isFocused() {
		return (flags & FOCUSED) != 0;
	}

	/**
	 * Without EXCLUDED, only the ENABLED bit counts. With EXCLUDED, the element must also be
	 * visible and have non-zero alpha, so EXCLUDED | ENABLED | VISIBLE with alpha 0 gives false.
	 */
	public boolean isActive() {
		return (flags & EXCLUDED) == 0 ? (flags & ENABLED) != 0 : ((flags & (ENABLED | VISIBLE)) == (ENABLED | VISIBLE) && alpha != 0);
	}

	protected boolean isLayoutPending() {
		return (flags & LAYOUT_PENDING) != 0;
	}

	public boolean isScrollVisible() {
		return (flags & SCROLLVISIBLE) != 0;
	}

	public boolean isFocusOwner() {
		return GestureDisplay.instance.overlay == this;
	}

	public LayoutRect getBounds() {
		return LayoutRect.create(x, y, width, height);
	}

	public void requestLayout(boolean immediateLayout) {
		// A request is sent only when there is a container, and only when neither CHANGING nor
		// LAYOUT_PENDING is set, unless immediateLayout forces it. Setting CHANGING then blocks
		// further non-immediate requests until some path clears the bit.
		if (container != null && ((flags & (CHANGING | LAYOUT_PENDING)) == 0 || immediateLayout)) {
			flags |= CHANGING;
			container.invalidateChild(this, getBounds());
		}
	}

	protected void setLayoutPending() {
		flags |= LAYOUT_PENDING;
	}

	public void invalidate() {
		requestLayout(false);
	}

	protected void markClean() {
		flags &= ~CHANGING;
	}

	public void markDirty() {
		// The mark travels upward only the first time: once DIRTY or LAYOUT_PENDING is set, repeat
		// calls change no flags and do not call the container again.
		if ((flags & (DIRTY | LAYOUT_PENDING)) == 0) {
			flags |= DIRTY;
			if (container != null) container.markDirty();
		}
	}

	protected boolean notifyVisibilityChanged() {
		return layoutItem != null ? layoutItem.onVisibilityChanged(this) : false;
	}

	protected boolean notifyFocusChanged() {
		return layoutItem != null ? layoutItem.onFocusChanged(this) : false;
	}

	protected boolean notifyEnabledChanged() {
		return layoutItem != null ? layoutItem.onEnabledChanged(this) : false;
	}

	protected boolean notifyAlphaChanged() {
		return layoutItem != null ? layoutItem.onAlphaChanged(this) : false;
	}

	protected void notifyScrollVisibilityChanged() {
		if (layoutItem != null) layoutItem.onScrollVisibilityChanged(this, (flags & SCROLLVISIBLE) != 0);
	}

	protected void notifyParentResized() {
		if (layoutItem != null) layoutItem.onResized(this);
	}

	protected void notifyParentRepainted() {
		if (layoutItem != null) layoutItem.onRepainted(this);
	}

	protected void detachFromParent() {
		flags &= ~CHANGING;
		if (layoutItem != null) layoutItem.onDetached(this);
		// Clearing the overlay here means a detached element no longer answers true to
		// isFocusOwner.
		if (GestureDisplay.instance != null && GestureDisplay.instance.overlay == this) GestureDisplay.instance.overlay = null;
	}

	/**
	 * Builds the point (dx, dy) from element's absolute origin and tests it against this element's
	 * absolute bounds, so the two elements need not share a container.
	 */
	public boolean hitTestRelative(LayoutElement element, int dx, int dy) {
		return containsAbsolute(element.getAbsoluteX() + dx, element.getAbsoluteY() + dy);
	}

	public ComponentBase getContainer() {
		return container;
	}

	/**
	 * Half-open test in container coordinates: with x 10 and width 5, px values 10 to 14 hit and
	 * 15 misses.
	 */
	public boolean containsPoint(int px, int py) {
		return (py >= y && px >= x && py < y + height && px < x + width);
	}

	public boolean containsAbsolute(int px, int py) {
		int ax = getAbsoluteX();
		int ay = getAbsoluteY();
		return (py >= ay && px >= ax && py < ay + height && px < ax + width);
	}

	public void notifyContainer(boolean value) {
		if (container != null) container.updateChild(this, value);
	}

	protected boolean dispatchPoint(int px, int py) {
		return layoutItem != null ? layoutItem.handlePoint(this, px, py) : false;
	}

	protected boolean dispatchEvent(int type, int x, int y, int sx, int sy) {
		return layoutItem != null ? layoutItem.handleEvent(this, type, x, y) : false;
	}

	public boolean dispatchAction(String action, int value) {
		// The layout item is tried first. If there is no item or it returns false, the container's
		// dispatchAction decides, and with no container the result is false.
		return layoutItem != null && layoutItem.handleAction(this, action, value) ? true : (container != null ? container.dispatchAction(action, value) : false);
	}

	public void setFocused(boolean focused) {
		if (isFocused() != focused) {
			// Only gaining focus is reported to the container; the layout item is told about both
			// directions, after the container.
			flags = (focused ? FOCUSED : 0) | (flags & ~FOCUSED);
			if (container != null && focused) container.onChildFocused(this);
			notifyFocusChanged();
		}
	}

	public void setContainer(ComponentBase container) {
		this.container = container;
	}

	public void setVisible(boolean visible) {
		if (isVisible() != visible) {
			// Showing the element clears CHANGING so that the next requestLayout is sent; hiding
			// it leaves that bit unchanged.
			if (visible) flags = (flags | VISIBLE) & ~CHANGING;
			else {
				flags &= ~VISIBLE;
			}
			notifyVisibilityChanged();
		}
	}

	public void setEnabled(boolean enabled) {
		// Compares against the raw ENABLED bit, not isActive, so an excluded, hidden element
		// still takes the write.
		if (((flags & ENABLED) != 0) != enabled) {
			flags = (enabled ? ENABLED : 0) | (flags & ~ENABLED);
			notifyEnabledChanged();
			// Disabling also drops focus, after the enabled notification, so the item learns of
			// the enabled change before the focus change.
			if (!enabled && isFocused()) setFocused(false);
		}
	}

	public void setExcluded(boolean excluded) {
		// Writes the bit without comparing or notifying anyone; it only changes how isActive
		// answers.
		flags = (excluded ? EXCLUDED : 0) | (flags & ~EXCLUDED);
	}

	public void setScrollVisible(boolean visible) {
		if (isScrollVisible() != visible) {
			flags = (visible ? SCROLLVISIBLE : 0) | (flags & ~SCROLLVISIBLE);
			notifyScrollVisibilityChanged();
		}
	}

	public void setAlpha(int newAlpha) {
		if (alpha != newAlpha) {
			alpha = newAlpha;
			flags &= ~CHANGING;
			notifyAlphaChanged();
		}
	}

	public void setLayoutItem(LayoutItem layoutItem) {
		this.layoutItem = layoutItem;
	}

	protected void notifyGeometryChanged() {
		flags &= ~CHANGING;
		if (layoutItem != null) layoutItem.onMoved(this);
	}

	protected void notifyStateChanged() {
		flags &= ~CHANGING;
		if (layoutItem != null) layoutItem.onStateChanged(this);
	}

	public void clearBounds() {
		width = height = 0;
		// Keeps x and y. It drops SCROLLVISIBLE without calling notifyScrollVisibilityChanged, and
		// sets DIRTY directly, so the container's markDirty is not called.
		flags = (flags & ~(CHANGING | SCROLLVISIBLE)) | DIRTY;
	}

	public void setPosition(int px, int py) {
		x = px;
		y = py;
		notifyGeometryChanged();
	}

	public long getDelay() {
		return 0;
	}

	public long getTimeout() {
		return 0;
	}

	public String getLabel() {
		if (container != null) {
			// The label is fetched from the container once and then reused; a null result is not
			// kept, so the lookup repeats. With no container, name is returned and nothing is
			// cached.
			if (cachedLabel == null) cachedLabel = container.getChildLabel(this);
			return cachedLabel;
		}
		return name;
	}

	public void onTransitionEnd() {}

	/**
	 * The E entry prints isActive, not the raw ENABLED bit.
	 */
	public String toString() {
		String idIdent = name != null ? name : "null";
		StringBuffer buffer = new StringBuffer();
		buffer.append("Id:");
		buffer.append(idIdent);
		buffer.append(" ");
		buffer.append(getBounds());
		buffer.append(" V:");
		buffer.append(isVisible());
		buffer.append(" E:");
		buffer.append(isActive());
		buffer.append(" F:");
		buffer.append(isFocused());
		buffer.append(" A:");
		buffer.append(alpha);
		return buffer.toString();
	}
}
