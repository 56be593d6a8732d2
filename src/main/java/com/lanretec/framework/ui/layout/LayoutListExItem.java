package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

import java.util.Hashtable;

/**
 * A list of rows fed by an ItemSource: each entry is shown with the row template of its type
 * (&lt;row type=".."&gt;, the one without a type by default), whose items with a slot attribute
 * show the entry's images, texts, icons or richTexts. The rows are stacked top to bottom (left to
 * right when horizontal) and the list scrolls by dragging. A tap on a row selects it, sending
 * onCommand(command, 3) when the selection changes, then onCommand(command, 4).
 */
public class LayoutListExItem extends LayoutContainerItem {

	Hashtable rowTemplates = new Hashtable();

	ItemSource source;

	public boolean horizontal;

	public int selectedIndex = -1, itemIndex = -1, highlight = -1, rangeStart, rangeEnd;

	public Object[] selectionItems = new Object[0];

	public LayoutDrawerItem activeDrawerItem;

	public DelayedCallback drawerTimer = new DelayedCallback(new ResetDrawerTask(this));

	public InputHandler touchHandler = new DragHandler(this);

	// the parts DragHandler and the drawer tasks scroll through
	public LayoutListExItem itemState = this, host = this, scroller = this, scrollBounds = this;

	LayoutListExItem(Node n) {
		super(n);
	}

	protected void init(Node n) throws FormatException {
		super.init(n);
		for (int i = 0; i < n.getChildCount(); i++) {
			Node row = n.getChild(i);
			// Only a row with exactly one child is a template. A row without a type is stored
			// under "", and a later row of the same type replaces an earlier one.
			if (row.getName().equals("row") && row.getChildCount() == 1)
				rowTemplates.put(row.getAttributeOrDefault("TYPE", ""), row.getChild(0));
		}
		// Containers given in the layout itself, as a tab strip's, are its rows in their order.
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof LayoutContainerItem) {
				LayoutContainerItem row = (LayoutContainerItem) items.elementAt(i);
				row.list = this;
				// rowIndex is the position among all items, including items that are not
				// containers.
				row.rowIndex = i;
				row.clickable = true;
			}
		}
		// SCROLL="h" or flag 0x2000000 makes the list horizontal. Stacking and scrolling are then
		// 2, otherwise 1.
		horizontal = "h".equals(n.getAttribute("SCROLL")) || (flags & 0x2000000) != 0;
		getComponent().stacking = horizontal ? 2 : 1;
		getComponent().scrollable = horizontal ? 2 : 1;
	}

	public void setAdapter(ItemSource source) {
		this.source = source;
		rebuild();
	}

	public void setModel(ItemSource source) {
		setAdapter(source);
	}

	public void setSource(ItemSource source) {
		setAdapter(source);
	}

	public ItemSource getSource() {
		return source;
	}

	/** Builds the rows again from the source. */
	public void refresh() {
		rebuild();
	}

	public void reload() {
		rebuild();
	}

	void rebuild() {
		ComponentBase c = getComponent();
		// The scroll position is saved before the rows are cleared and restored after layout, so a
		// rebuild does not jump back to the start.
		int sx = c.scrollX, sy = c.scrollY;
		clearRows();
		// A null source gives an empty list.
		int n = source != null ? source.size() : 0;
		selectionItems = new Object[n];
		for (int i = 0; i < n; i++)
			selectionItems[i] = buildRow(i, source.getItem(i));
		// The selection is dropped only when it is past the new end. An index still in range is
		// kept even if it now shows a different entry.
		if (selectedIndex >= n)
			selectedIndex = -1;
		c.layout();
		c.scrollTo(sx, sy);
		invalidate();
	}

	LayoutContainerItem buildRow(int index, ListEntry entry) {
		// An unknown or null type falls back to the template stored under "". A row needs one of
		// the two.
		Node n = (Node) rowTemplates.get(entry.type != null ? entry.type : "");
		if (n == null)
			n = (Node) rowTemplates.get("");
		LayoutContainerItem row;
		try {
			row = (LayoutContainerItem) build(n, this);
		} catch (FormatException e) {
			// FormatException is checked, so it is rethrown unchecked here, where rows are built
			// at runtime.
			throw new IllegalArgumentException(e.getMessage());
		}
		row.list = this;
		row.rowIndex = index;
		row.clickable = true;
		row.listener = new ClickHandler(this);
		row.type = entry.type;
		fill(row, entry);
		row.owner = this;
		row.placeIn(getComponent(), n);
		// Inserting at index keeps items in source order, because rebuild builds rows in ascending
		// order into an emptied list.
		items.insertElementAt(row, index);
		return row;
	}

	/** Shows the entry's slots in the row's items that have a slot. */
	static void fill(LayoutContainerItem row, ListEntry entry) {
		for (int i = 0; i < row.items.size(); i++) {
			LayoutItem item = (LayoutItem) row.items.elementAt(i);
			// Nested containers are filled first. The container itself may still have a slot of
			// its own.
			if (item instanceof LayoutContainerItem)
				fill((LayoutContainerItem) item, entry);
			if (item.slot == null)
				continue;
			int colon = item.slot.indexOf(':');
			// "texts:0" gives name "texts" and k 0. A slot needs a colon, and any name other than
			// images, texts or icons reads richTexts.
			String name = item.slot.substring(0, colon);
			int k = Integer.parseInt(item.slot.substring(colon + 1));
			String[] values = name.equals("images") ? entry.images : name.equals("texts") ? entry.texts : name.equals("icons") ? entry.icons : entry.richTexts;
			// A missing array or an index past its end shows null.
			String value = values != null && k < values.length ? values[k] : null;
			if (item instanceof LayoutTextItem)
				((LayoutTextItem) item).setText(value);
			else if (item instanceof LayoutImageItem)
				((LayoutImageItem) item).setImage(value);
			else if (item instanceof LayoutRichTextItem)
				((LayoutRichTextItem) item).setText(value);
		}
	}

	void clearRows() {
		// remove() takes the row out of items, so this loop ends. Removing from the end avoids
		// shifting the vector.
		while (items.size() > 0)
			((LayoutItem) items.lastElement()).remove();
		selectionItems = new Object[0];
	}

	/** Drops the selection; the rows stay until the source is shown again (refresh). */
	public void clear() {
		selectedIndex = -1;
		setHighlight(-1);
	}

	/** Shows entry index of the source again. */
	public void refreshItem(int index) {
		// The index must be valid for both the rows and the source.
		if (source == null || index < 0 || index >= items.size() || index >= source.size())
			return;
		LayoutContainerItem row = (LayoutContainerItem) items.elementAt(index);
		ListEntry entry = source.getItem(index);
		// A changed type needs a different template, so all rows are built again.
		if (entry.type == null ? row.type != null : !entry.type.equals(row.type)) {
			rebuild();
			return;
		}
		fill(row, entry);
		getComponent().layout();
		invalidate();
	}

	public void refreshRow(int index) {
		refreshItem(index);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getCurrentIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		itemIndex = index;
		setHighlight(index);
	}

	/** Makes entry index the current one (a pager's page) and scrolls to it; it is not highlighted. */
	public void setCurrentIndex(int index) {
		selectedIndex = index;
		itemIndex = index;
		scrollToItem(index);
	}

	public void setSelected(int index, boolean notify) {
		// changed is computed before setSelectedIndex overwrites selectedIndex.
		boolean changed = index != selectedIndex;
		setSelectedIndex(index);
		if (notify && changed)
			fireCommand(command, 3);
	}

	public void selectItem(int index) {
		setSelected(index, false);
	}

	public void setHighlight(int index) {
		highlight = index;
		invalidate();
	}

	public void setActive(boolean active) {
		if (!active)
			setHighlight(-1);
	}

	public void refreshSelection() {
		setHighlight(selectedIndex);
	}

	void onRowTapped(int index) {
		// Type 3 is sent only when the selection changes. Type 4 is sent on every tap.
		setSelected(index, true);
		fireCommand(command, 4);
	}

	/** Selects entry index and sends onCommand(command, type); true when a handler took it. */
	public boolean dispatch(int index, int type) {
		setSelectedIndex(index);
		return fireCommand(command, type);
	}

	// --- scrolling

	public void scrollTo(int index) {
		scrollTo(index, 0, null);
	}

	/** Scrolls so that entry index is first, over ms, then runs done. */
	public void scrollTo(int index, int ms, Runnable done) {
		if (index < 0 || index >= items.size())
			return;
		LayoutElement row = ((LayoutItem) items.elementAt(index)).element;
		// The row is brought to the start on the scroll axis, and the other axis goes to 0.
		scrollTo(horizontal ? row.x : 0, horizontal ? 0 : row.y, ms);
		if (done != null)
			GestureDisplay.startAnimation(element, new FadeAnimation(System.currentTimeMillis(), ms, element.alpha, null, done));
	}

	public void scrollToItem(int index) {
		if (index >= 0 && index < items.size()) {
			LayoutElement row = ((LayoutItem) items.elementAt(index)).element;
			if (horizontal)
				getComponent().scrollTo(row.x, 0);
			else
				bringIntoView(row);
		}
	}

	/** A horizontal list (a pager) keeps its selected entry in view when it gets a new size. */
	public void onResized(LayoutElement e) {
		super.onResized(e);
		if (horizontal)
			scrollToItem(selectedIndex);
	}

	public void ensureVisible(int index) {
		scrollToItem(index);
	}

	public boolean isItemVisible(int index) {
		if (index < 0 || index >= items.size())
			return false;
		LayoutElement row = ((LayoutItem) items.elementAt(index)).element;
		ComponentBase c = getComponent();
		// A row that is partly inside the scrolled view counts as visible.
		return row.isVisible() && (horizontal ? row.x + row.width > c.scrollX && row.x < c.scrollX + c.width
				: row.y + row.height > c.scrollY && row.y < c.scrollY + c.height);
	}

	/** Takes the row away after ms, then runs done; the source must no longer hold it. */
	public void removeItem(int index, int ms, final Runnable done) {
		if (index < 0 || index >= items.size())
			return;
		GestureDisplay.startAnimation(((LayoutItem) items.elementAt(index)).element, new FadeAnimation(System.currentTimeMillis(), ms, 0, null, new Runnable() {
			public void run() {
				// This runs after the fade. By then the source must already be one entry shorter,
				// so the selection is checked against its new size.
				if (selectedIndex >= (source != null ? source.size() : 0))
					selectedIndex = -1;
				rebuild();
				if (done != null)
					done.run();
			}
		}));
	}

	/** The index of the row at x, y (in the list's content), or -1. */
	public int indexAt(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			if (((LayoutItem) items.elementAt(i)).element.containsPoint(x, y))
				return i;
		}
		return -1;
	}

	public static boolean isDragStarted(LayoutListExItem list, int x, int y, int startX, int startY) {
		// With flag 0x1000000, the larger move on either axis counts. Otherwise only the scroll
		// axis counts. For example, a horizontal list moved 3 across and 20 down gives d = 3.
		int d = (list.flags & 0x1000000) != 0 ? Math.max(Math.abs(x - startX), Math.abs(y - startY)) : list.horizontal ? Math.abs(x - startX) : Math.abs(y - startY);
		return d > GestureDisplay.dragStartDistance;
	}

	public static LayoutItem[][] allocateGrid(LayoutListExItem list, int count) {
		return new LayoutItem[count][];
	}

	public static void setItemSelected(LayoutListExItem list, Object row, boolean selected) {
		for (int i = 0; i < list.selectionItems.length; i++) {
			// Passing false changes nothing; only selected rows are highlighted.
			if (list.selectionItems[i] == row && selected)
				list.setHighlight(i);
		}
	}

	public int getViewWidth() {
		return element.width;
	}

	public int getViewHeight() {
		return element.height;
	}

	public int getPointerId() {
		return 0;
	}

	public ComponentBase getRootView() {
		return GestureDisplay.instance().getCurrentScreen();
	}

	public int getMinX() {
		return 0;
	}

	public int getMinY() {
		return 0;
	}

	public int getMaxX() {
		return getComponent().getMaxScrollX();
	}

	public int getMaxY() {
		return getComponent().getMaxScrollY();
	}

	public int getContentWidth() {
		return element.width;
	}

	public int getContentHeight() {
		return element.height;
	}

	public void animateTo(int pointer, LayoutRect r, long ms) {
		scrollTo(r.left, r.top, (int) ms);
	}

	public void animateTo(int pointer, int offset, long ms) {
		scrollTo(horizontal ? offset : 0, horizontal ? 0 : offset, (int) ms);
	}

	public int minOffset() {
		return 0;
	}

	public int maxOffset() {
		return horizontal ? getMaxX() : getMaxY();
	}

	// --- events and drawing

	public boolean handleEvent(LayoutElement e, int type, int x, int y) {
		ComponentBase c = getComponent();
		// Container coordinates are turned into list content coordinates. For example, c.x 10,
		// scrollX 100 and x 30 give 120.
		if (touchHandler.onTouch(type, x - c.x + c.scrollX, y - c.y + c.scrollY))
			return true;
		return super.handleEvent(e, type, x, y);
	}

	/** The highlighted row is lightened (the display draws this over the rows). */
	public void draw(Painter painter, int alpha) {
		if (highlight >= 0 && highlight < items.size()) {
			LayoutElement row = ((LayoutItem) items.elementAt(highlight)).element;
			ComponentBase c = getComponent();
			// The highlight is white at a third of the alpha. At full alpha, 255 * 255 / 255 / 3 =
			// 85 gives 0x55ffffff.
			painter.drawRect(c.x - c.scrollX + row.x, c.y - c.scrollY + row.y, row.width, row.height, (alpha * c.alpha / 255 / 3) << 24 | 0xffffff, true);
		}
	}
}
