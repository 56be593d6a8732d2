package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A group of items (the root of every layout file): it owns a ComponentBase that places the
 * children's elements, its named templates (built later by addItem) and its named states (sets of
 * alpha, visibility and position overrides that animateTo moves the items to).
 */
public class LayoutContainerItem extends LayoutItem {

	public Vector items = new Vector();

	Hashtable templates = new Hashtable(), states = new Hashtable(), defaults = new Hashtable();

	String state;

	// set on the rows of a list: the list and the row's index in it
	LayoutListExItem list;

	int rowIndex = -1;

	String type;

	boolean placed;

	/**
	 * An empty container as big as the display, for a layer built in code.
	 */
	public LayoutContainerItem() {
		element = GestureDisplay.instance().createScreen(null);
		element.setLayoutItem(this);
		element.setSize(GestureDisplay.instance().getWidth(), GestureDisplay.instance().getHeight());
	}

	LayoutContainerItem(Node n) {
		element = GestureDisplay.instance().createScreen(n.getAttribute("ID"));
	}

	protected void init(Node n) throws FormatException {
		super.init(n);
		ComponentBase c = getComponent();
		// "" gives 0, "v" gives 1, "h" gives 2; scrolling uses the same mapping.
		c.stacking = parseEnum(n.getAttributeOrDefault("STACK", ""), new String[] { "", "v", "h" }, new int[] { 0, 1, 2 });
		c.scrollable = parseEnum(n.getAttributeOrDefault("SCROLL", ""), new String[] { "", "v", "h" }, new int[] { 0, 1, 2 });
		if (n.hasAttribute("BACKGROUND"))
			setBackground(n.getAttribute("BACKGROUND"), 0);
		buildChildren(n);
	}

	void buildChildren(Node n) throws FormatException {
		for (int i = 0; i < n.getChildCount(); i++) {
			Node child = n.getChild(i);
			String tag = child.getName();
			// A template keeps its single child node for addItem to build later. Row tags are
			// never built here.
			if (tag.equals("template") && child.getChildCount() == 1)
				templates.put(child.getAttribute("NAME"), child.getChild(0));
			else if (tag.equals("state"))
				states.put(child.getAttribute("NAME"), child);
			else if (!tag.equals("row"))
				add(build(child, this), child);
		}
	}

	LayoutItem add(LayoutItem item, Node n) {
		// The owner is set before placing, so templates and lookups through owner work during
		// placeIn.
		item.owner = this;
		item.placeIn(getComponent(), n);
		items.addElement(item);
		return item;
	}

	public ComponentBase getComponent() {
		return (ComponentBase) element;
	}

	public ComponentBase getScreen() {
		return getComponent();
	}

	public ComponentBase getContent() {
		return getComponent();
	}

	public ComponentBase getRoot() {
		return getComponent();
	}

	public ComponentBase getView() {
		return getComponent();
	}

	public ComponentBase getLayer() {
		return getComponent();
	}

	/**
	 * The item with this id here or in any container below, or null.
	 */
	public LayoutItem findItem(String id) {
		for (int i = 0; i < items.size(); i++) {
			LayoutItem item = (LayoutItem) items.elementAt(i);
			if (id.equals(item.id))
				return item;
		}
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof LayoutContainerItem) {
				LayoutItem found = ((LayoutContainerItem) item).findItem(id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	Node findTemplate(String name) {
		// Walks up through the owners, so the nearest container's template of that name wins.
		for (LayoutContainerItem c = this; c != null; c = c.owner) {
			Node n = (Node) c.templates.get(name);
			if (n != null)
				return n;
		}
		return null;
	}

	/**
	 * Builds the template named template (from this container or one above it) as a new last
	 * child, named id when id is not null.
	 */
	public LayoutItem addItem(String template, String id) {
		Node n = findTemplate(template);
		if (n == null)
			throw new IllegalArgumentException("No template " + template + " in " + this.id);
		LayoutItem item;
		try {
			item = build(n, this);
		} catch (FormatException e) {
			// Layout format errors come out unchecked, with the same message.
			throw new IllegalArgumentException(e.getMessage());
		}
		if (id != null)
			item.setName(id);
		return add(item, n);
	}

	public LayoutItem addFromTemplate(String template, String id) {
		return addItem(template, id);
	}

	public LayoutItem inflate(String template, String id) {
		return addItem(template, id);
	}

	/** Removes every child item. */
	public void clear() {
		// Relies on remove taking the item out of items; otherwise the loop never ends.
		while (items.size() > 0)
			((LayoutItem) items.lastElement()).remove();
	}

	public int getChildCount() {
		return items.size();
	}

	public int getItemCount() {
		return items.size();
	}

	/** Of the child buttons, the index of the checked one, or -1 (a tab strip). */
	public int getSelectedIndex() {
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof LayoutButtonItem && ((LayoutButtonItem) item).isChecked())
				return i;
		}
		return -1;
	}

	public void setFocusIndex(int index) {
		// Indexes at or past the end are ignored.
		if (index < items.size())
			((LayoutItem) items.elementAt(index)).element.setFocused(true);
	}

	/** Expanded, the container fills its parent's height between its margins. */
	public void setExpanded(boolean expanded) {
		ComponentBase c = element.getContainer();
		LayoutMeasure m = c != null ? c.findMeasure(element) : null;
		if (m != null) {
			m.vertical = c.getAnchorY(expanded ? 5 : 1);
			c.layout();
		}
	}

	/**
	 * A background image or fill ("#0xRRGGBB[,alpha]") behind the children; null for none.
	 */
	public void setBackground(String image, int flags) {
		if (image == null)
			return;
		// An element with no image yet; it gets a fill or an image next.
		LayoutImage bg = GestureDisplay.instance().loadImage(null);
		if (image.startsWith("#"))
			bg.setFill(image);
		else
			bg.loadImage(image, false);
		ComponentBase c = getComponent();
		c.addItem(bg, c.getAnchorX(5), c.getAnchorY(5), 0, 0, null, 0);
		// The new measure is moved from the end to the front, so the background comes before, and
		// behind, every child.
		LayoutMeasure m = c.children[c.childCount - 1];
		System.arraycopy(c.children, 0, c.children, 1, c.childCount - 1);
		c.children[0] = m;
	}

	/** Places the container at r, out of its anchors. */
	public void setBounds(LayoutRect r, int flags) {
		setPosition(r.left, r.top);
		element.setSize(r.width(), r.height());
	}

	public void prepareLayout() {
		getComponent().layout();
	}

	public void layout() {
		prepareLayout();
		invalidate();
	}

	public void relayout() {
		layout();
	}

	public void measure() {
		layout();
	}

	public void refresh() {
		layout();
	}

	public void hide() {
		setVisible(false);
	}

	/** Shows the container, fading it in over ms. */
	public void show(int ms) {
		// Only a hidden container starts from alpha 0; a visible one fades from its current alpha.
		if (!isVisible()) {
			setAlpha(0);
			setVisible(true);
		}
		fadeTo(255, ms);
	}

	public boolean isShown() {
		return isVisible() && element.getContainer() != null;
	}

	/** Back to the top, and the handler's reset, before the layer is shown again. */
	public void reset() {
		getComponent().scrollTo(0, 0);
		if (listener != null)
			listener.reset();
	}

	public int getOffsetX() {
		return getComponent().xOffset;
	}

	public int getOffsetY() {
		return getComponent().yOffset;
	}

	// --- scrolling

	public int getScrollX() {
		return getComponent().scrollX;
	}

	public int getScrollY() {
		return getComponent().scrollY;
	}

	public int getScrollPosition() {
		return getScrollY();
	}

	public int getScrollMin() {
		return 0;
	}

	public int getScrollMax() {
		return getComponent().getMaxScrollY();
	}

	public int getMaxScroll() {
		return getScrollMax();
	}

	public int getScrollLimit() {
		return getScrollMax();
	}

	/** Scrolls to x, y over ms milliseconds. */
	public void scrollTo(final int x, final int y, int ms) {
		final ComponentBase c = getComponent();
		// The start is captured once; at f = 0.5 a scroll from 0 to 200 is at 100.
		final int x0 = c.scrollX, y0 = c.scrollY;
		GestureDisplay.startAnimation(c, new Animation(System.currentTimeMillis(), ms, null) {
			protected void applyProgress(LayoutElement e, float f) {
				c.scrollTo(x0 + Math.round((x - x0) * f), y0 + Math.round((y - y0) * f));
			}
		});
	}

	public void setScrollListener(InputHandler handler) {
		getComponent().scrollListener = handler;
	}

	/** Scrolls the nearest scrollable container above so that this item is in view. */
	public void bringIntoView() {
		bringIntoView(element);
	}

	static void bringIntoView(LayoutElement e) {
		// top and bottom are in the coordinates of each container in turn; adding c.y moves them
		// up one level.
		int top = e.y, bottom = e.y + e.height;
		for (ComponentBase c = e.getContainer(); c != null; c = c.getContainer()) {
			// Only the nearest scrollable container moves, and only by the least amount that shows
			// the item.
			if (c.scrollable != 0) {
				if (top < c.scrollY)
					c.scrollTo(c.scrollX, top);
				else if (bottom > c.scrollY + c.height)
					c.scrollTo(c.scrollX, bottom - c.height);
				return;
			}
			top += c.y;
			bottom += c.y;
		}
	}

	// --- states

	public String getState() {
		return state;
	}

	public void animateTo(String name, long ms, Runnable done) {
		animate(name, System.currentTimeMillis(), (int) ms, null, done);
	}

	public void showLayer(String name, int ms, Runnable done) {
		animateTo(name, ms, done);
	}

	public void showState(String name, long ms, Runnable done) {
		animateTo(name, ms, done);
	}

	public void startAnimation(String name, int ms, Runnable done) {
		animateTo(name, ms, done);
	}

	public void setState(String name, Runnable done) {
		animateTo(name, 0, done);
	}

	public void refresh(String name, Runnable done) {
		animateTo(name, 0, done);
	}

	public void animate(Animation animation) {
		startAnimation(animation);
	}

	/**
	 * Moves the items named in state name (null: the state as loaded) to its alpha, visibility and
	 * position from start over ms, shaped by interpolator, then runs done.
	 */
	public void animate(String name, long start, int ms, Interpolator interpolator, Runnable done) {
		Node target = name != null ? (Node) states.get(name) : null;
		// Defaults are saved before any state is applied, so they hold the loaded values.
		saveDefaults();
		state = name;
		// Every item named by any state is set, so items the target leaves out go back to their
		// defaults.
		for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
			String itemId = (String) e.nextElement();
			LayoutItem item = findItem(itemId);
			if (item == null)
				continue;
			int[] d = (int[]) defaults.get(itemId);
			Node set = target != null ? findSet(target, itemId) : null;
			// VISIBLE="0" hides and any other value shows; without it, the loaded visibility
			// applies.
			boolean visible = set != null && set.hasAttribute("VISIBLE") ? !"0".equals(set.getAttribute("VISIBLE")) : d[1] != 0;
			int alpha = set != null ? set.getIntOrDefault("ALPHA", d[0]) : d[0];
			int x = set != null ? set.getIntOrDefault("X", d[2]) : d[2];
			int y = set != null ? set.getIntOrDefault("Y", d[3]) : d[3];
			LayoutElement el = item.element;
			// A newly shown item fades in from alpha 0.
			if (visible && !el.isVisible()) {
				el.setAlpha(0);
				el.setVisible(true);
			}
			if (!visible)
				alpha = 0;
			// Hidden items fade to 0 and only then become invisible.
			final LayoutElement hide = visible ? null : el;
			GestureDisplay.startAnimation(el, new FadeAnimation(start, ms, alpha, interpolator, hide == null ? null : new Runnable() {
				public void run() {
					hide.setVisible(false);
				}
			}));
			if (x != el.x || y != el.y) {
				item.setPosition(el.x, el.y);
				GestureDisplay.startAnimation(el, new MoveAnimation(start, ms, LayoutRect.create(x, y, el.width, el.height), interpolator));
			}
		}
		// An empty animation on the container runs done once ms has passed.
		GestureDisplay.startAnimation(element, new Animation(start, ms, null, done) {
			protected void applyProgress(LayoutElement e, float f) {
			}
		});
	}

	static Node findSet(Node state, String id) {
		for (int i = 0; i < state.getChildCount(); i++) {
			if (id.equals(state.getChild(i).getAttribute("ID")))
				return state.getChild(i);
		}
		return null;
	}

	/** Keeps, once, the loaded alpha, visibility and position of every item a state names. */
	void saveDefaults() {
		for (Enumeration s = states.elements(); s.hasMoreElements();) {
			Node st = (Node) s.nextElement();
			for (int i = 0; i < st.getChildCount(); i++) {
				String itemId = st.getChild(i).getAttribute("ID");
				// Only the first value seen is kept, so later calls never overwrite defaults with
				// state values.
				LayoutItem item = itemId != null && !defaults.containsKey(itemId) ? findItem(itemId) : null;
				if (item != null)
					defaults.put(itemId, new int[] { item.element.alpha, item.isVisible() ? 1 : 0, item.element.x, item.element.y });
			}
		}
	}

	// --- events

	/**
	 * The press on a container that has a handler stays with it (its moves and release go to the
	 * handler's onTouch). A tap on a list row selects and opens the row.
	 */
	public boolean handleEvent(LayoutElement e, int type, int x, int y) {
		// The handler sees every touch first. List rows fall back to the normal click handling;
		// otherwise, only a press is claimed, and only when there is a handler.
		if (listener != null && listener.onTouch(type, x, y))
			return true;
		if (list != null)
			return super.handleEvent(e, type, x, y);
		return type == 0 && listener != null;
	}

	protected void onClick() {
		// Only rows have list set, and only they reach this through the click handling.
		list.onRowTapped(rowIndex);
	}

	/** A command from inside a row first selects that row. */
	public boolean handleAction(LayoutElement e, String command, int type) {
		// The index is set directly, before the command goes on.
		if (list != null && list.selectedIndex != rowIndex)
			list.selectedIndex = rowIndex;
		return super.handleAction(e, command, type);
	}

	/** The root of a shown layout tells its handler when the display gives it a new size. */
	public void onResized(LayoutElement e) {
		// The first placement only sets placed; onEnd is called on later resizes of a placed root.
		if (owner == null && listener != null && e.getContainer() != null && placed)
			listener.onEnd();
		placed |= e.getContainer() != null;
	}
}
