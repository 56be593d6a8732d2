package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;
import com.lanretec.framework.util.ConstantPool;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;
import com.lanretec.resource.Localizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A node of a loaded layout. It wraps the element that the display places and draws, turns the
 * element's pointer and key events into calls of the InputHandler set on it or on the nearest
 * container above it (onTouch, onPress, onCommand(command, 2) for a tap), and draws its own part
 * (text, frame) through draw.
 */
public class LayoutItem {

	/** Anchor kinds, as ComponentBase.layout reads them. */
	public static String[] kindNames = { "none", "start", "fixed", "center", "end", "fill" };

	public String id;

	public InputHandler listener;

	public int flags;

	public LayoutContainerItem owner;

	protected LayoutElement element;

	protected String command;

	protected boolean clickable, pressed;

	// in a list row template: the entry slot this item shows, as "texts:0"
	String slot;

	/**
	 * Loads the layout file name + ".xml" from the first of the display's layout folders
	 * (GestureDisplay.getLayoutFolders, e.g. "layout") that has it, and builds its items. The loaded
	 * root's element is named kind, the layer name under which the display shows it.
	 *
	 * The file is plain XML with one root element; each element is an item: container, text,
	 * button, textedit, textview, richtext, image, imageview, list, textlist, roller, scroll,
	 * animation, drawer, progress or item. Attributes: id; x, y, w, h in pixels; align and valign
	 * (start, center, end, fill); margin="l,t,r,b"; visible, enabled, excluded (0 or 1: at alpha 0
	 * the item takes no taps), alpha, command,
	 * text ("!KEY" = localised), face, size, color (0xRRGGBB), bold, image (name, "name,variant" or
	 * "#0xRRGGBB[,alpha]"), images="normal|pressed|checked|disabled", checkable; containers also
	 * stack (v or h), scroll (v or h), background. Inside a container, &lt;template name=".."&gt;
	 * holds one item to build later (addItem), and &lt;state name=".."&gt; holds &lt;set id=".."
	 * alpha visible x y /&gt; overrides (animateTo). A list holds &lt;row type=".."&gt; templates
	 * whose items take slot="images:0" (texts, icons, richTexts) from the row entries.
	 */
	public static LayoutContainerItem load(String kind, String name) throws FormatException, IOException {
		GestureDisplay display = GestureDisplay.instance();
		String[] folders = display.getLayoutFolders();
		for (int i = 0; i < folders.length; i++) {
			// Folders are tried in order and the first that opens wins. If that file fails to
			// parse or build, the error is thrown and later folders are not tried.
			InputStream in = display.openFile(folders[i] + "/" + name + ".xml");
			if (in != null) {
				try {
					Node root = new ConstantPool(in).parse();
					if (root == null)
						throw new FormatException("Layout " + name + " must have one root element");
					LayoutItem item = build(root, null);
					if (!(item instanceof LayoutContainerItem))
						throw new FormatException("The root of layout " + name + " is not a container");
					// This replaces the name that init gave the root element from its ID.
					item.element.setName(kind);
					return (LayoutContainerItem) item;
				} finally {
					// The stream is closed in finally, so it is also closed when parsing or
					// building throws.
					in.close();
				}
			}
		}
		// This is also thrown when getLayoutFolders returns no folders.
		throw new FileNotFoundException("Layout " + name + " not found");
	}

	static LayoutItem build(Node node, LayoutContainerItem owner) throws FormatException {
		String tag = node.getName();
		LayoutItem item;
		if (tag.equals("container"))
			item = new LayoutContainerItem(node);
		else if (tag.equals("text"))
			item = new LayoutTextItem();
		else if (tag.equals("button"))
			item = new LayoutButtonItem();
		else if (tag.equals("textedit"))
			item = new LayoutTextEditItem();
		else if (tag.equals("textview"))
			item = new LayoutTextViewItem();
		else if (tag.equals("richtext"))
			item = new LayoutRichTextItem(node);
		else if (tag.equals("image"))
			item = new LayoutImageItem();
		else if (tag.equals("imageview"))
			item = new LayoutImageViewItem();
		else if (tag.equals("list"))
			item = new LayoutListExItem(node);
		else if (tag.equals("textlist"))
			item = new LayoutListItem(node);
		else if (tag.equals("roller"))
			item = new LayoutRollerItem();
		else if (tag.equals("scroll"))
			item = new LayoutScrollItem();
		else if (tag.equals("animation"))
			item = new LayoutAnimationItem();
		else if (tag.equals("drawer"))
			item = new LayoutDrawerItem();
		else if (tag.equals("progress"))
			item = new LayoutProgressItem();
		else if (tag.equals("item"))
			item = new LayoutItem();
		else
			throw new FormatException("Unknown layout element " + tag);
		// owner is set before init, so a subclass's init can already reach its container.
		item.owner = owner;
		try {
			item.init(node);
		} catch (NumberFormatException e) {
			// A bad number in any attribute read during init (getInt, parseNumber, parseColor) is
			// reported as a FormatException that names the tag and id.
			throw new FormatException("Bad number in " + tag + " " + item.id + ": " + e.getMessage());
		}
		return item;
	}

	/**
	 * Creates the element and reads the attributes every item has; subclasses read theirs after.
	 */
	protected void init(Node n) throws FormatException {
		// The element is created only if it is not already set.
		if (element == null)
			element = createElement();
		element.setLayoutItem(this);
		id = n.getAttribute("ID");
		// command defaults to the id, but only an explicit COMMAND makes the item clickable. The
		// |= keeps a clickable flag already set.
		command = n.getAttributeOrDefault("COMMAND", id);
		clickable |= n.hasAttribute("COMMAND");
		slot = n.getAttribute("SLOT");
		element.setName(id);
		element.setSize(n.getInt("W"), n.getInt("H"));
		// An item that its layout sizes keeps that size, and its picture fills it (an image
		// element's layout flags); one that it doesn't size takes its picture's size.
		if (element instanceof LayoutImage && (n.hasAttribute("W") || n.hasAttribute("H") || "fill".equalsIgnoreCase(n.getAttribute("ALIGN")) || "fill".equalsIgnoreCase(n.getAttribute("VALIGN"))))
			((LayoutImage) element).applyLayoutFlags(LayoutImage.SIZED_BY_LAYOUT);
		// VISIBLE and ENABLED count as true unless they are exactly "0". EXCLUDED counts as true
		// only when it is exactly "1".
		element.setVisible(!"0".equals(n.getAttribute("VISIBLE")));
		element.setEnabled(!"0".equals(n.getAttribute("ENABLED")));
		element.setAlpha(n.getIntOrDefault("ALPHA", 255));
		element.setExcluded("1".equals(n.getAttribute("EXCLUDED")));
		// FLAGS accepts "0x" hex or decimal, e.g. "0x2000000".
		flags = parseNumber(n.getAttributeOrDefault("FLAGS", "0"));
	}

	protected LayoutElement createElement() {
		return GestureDisplay.instance().loadImage(null);
	}

	/** The anchors, offsets and margins with which the owner places this item's element. */
	void placeIn(ComponentBase parent, Node n) {
		// MARGIN needs four comma-separated integers: left, top, right, bottom.
		String[] m = n.getAttributeOrDefault("MARGIN", "0,0,0,0").split(",");
		LayoutRect margins = new LayoutRect(Integer.parseInt(m[0].trim()), Integer.parseInt(m[1].trim()), Integer.parseInt(m[2].trim()), Integer.parseInt(m[3].trim()));
		// The names map to kinds from kindNames: start 1, center 3, end 4, fill 5. An unknown
		// value falls back to values[0], which is 1 (start).
		String[] aligns = { "start", "start", "start", "center", "end", "fill" };
		int h = parseEnum(n.getAttributeOrDefault("ALIGN", "start"), aligns, new int[] { 1, 1, 1, 3, 4, 5 });
		int v = parseEnum(n.getAttributeOrDefault("VALIGN", "start"), aligns, new int[] { 1, 1, 1, 3, 4, 5 });
		// X and Y are offsets from the chosen anchors.
		parent.addItem(element, parent.getAnchorX(h), parent.getAnchorY(v), n.getInt("X"), n.getInt("Y"), margins, 0);
	}

	/** The value for name in names (case ignored), else values[0]. */
	public static int parseEnum(String name, String[] names, int[] values) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name))
				return values[i];
		}
		// A null or unknown name also gives values[0], because equalsIgnoreCase(null) is false.
		return values[0];
	}

	/** "0xRRGGBB", "#RRGGBB" or decimal. */
	public static int parseColor(String s) {
		s = s.trim();
		// For example, "#ff8800" becomes "0xff8800", which gives 0xff8800.
		if (s.startsWith("#"))
			s = "0x" + s.substring(1);
		return parseNumber(s);
	}

	static int parseNumber(String s) {
		s = s.trim();
		if (s.startsWith("0x") || s.startsWith("0X"))
			return (int) Long.parseLong(s.substring(2), 16);
		return Integer.parseInt(s);
	}

	public static int resolveColor(int color) {
		return GestureDisplay.mapColor(color);
	}

	/** "!KEY" is the localised text of KEY. */
	static String localize(String text) {
		// null is returned unchanged. The "!" is stripped before the lookup.
		return text != null && text.startsWith("!") ? Localizer.get(text.substring(1)) : text;
	}

	// --- drawing

	/**
	 * Draws this item's own part (text, frame) at its element's place, in the coordinates of the
	 * element's container (the same as ImageElement.drawContent's). The display calls it for every
	 * element that has an item, after the element's image.
	 */
	public void draw(Painter painter, int alpha) {
	}

	// --- events from the element

	public boolean handlePoint(LayoutElement e, int keyChar, int key) {
		return listener != null && listener.onPress(keyChar, key);
	}

	/**
	 * x and y are in the coordinates of the element's container. A press and a release on a
	 * clickable item make a tap.
	 */
	public boolean handleEvent(LayoutElement e, int type, int x, int y) {
		// The listener sees the event first. If it takes the event, there is no press or tap
		// handling.
		if (listener != null && listener.onTouch(type, x, y))
			return true;
		if (!clickable || !e.isActive())
			return false;
		switch (type) {
			// Type 0 marks the item pressed. Type 2 releases it. Types -1 and 65541 clear pressed
			// without a tap.
			case 0:
				setPressed(true);
				return true;
			case 2:
				// A tap needs an earlier press and a release inside the element, so releasing
				// outside gives no click.
				boolean tap = pressed && e.containsPoint(x, y);
				setPressed(false);
				if (tap)
					onClick();
				return true;
			case -1:
			case 65541:
				setPressed(false);
				return true;
		}
		// Any other event type on an active clickable item is consumed as well.
		return true;
	}

	void setPressed(boolean on) {
		// The element is redrawn only when the state actually changes.
		if (pressed != on) {
			pressed = on;
			element.invalidate();
		}
	}

	protected void onClick() {
		fireCommand(command, 2);
	}

	/**
	 * Sends onCommand(command, type) to the handler of this item or of the nearest container
	 * above it, and on upwards while none takes it.
	 */
	public boolean fireCommand(String command, int type) {
		// A null command sends nothing and returns false.
		return command != null && element.dispatchAction(command, type);
	}

	public boolean handleAction(LayoutElement e, String command, int type) {
		return listener != null && listener.onCommand(command, type);
	}

	public boolean onVisibilityChanged(LayoutElement e) {
		// A detached element has no container to update.
		if (e.container != null)
			e.container.updateChild(e, e.isVisible());
		return true;
	}

	public boolean onFocusChanged(LayoutElement e) {
		return false;
	}

	public boolean onEnabledChanged(LayoutElement e) {
		e.invalidate();
		return true;
	}

	public boolean onAlphaChanged(LayoutElement e) {
		e.invalidate();
		return true;
	}

	public void onScrollVisibilityChanged(LayoutElement e, boolean visible) {
	}

	public void onResized(LayoutElement e) {
	}

	public void onRepainted(LayoutElement e) {
	}

	public void onDetached(LayoutElement e) {
	}

	public void onMoved(LayoutElement e) {
	}

	public void onStateChanged(LayoutElement e) {
	}

	// --- geometry and state, kept by the element

	public LayoutElement getElement() {
		return element;
	}

	public int getX() {
		return element.getX();
	}

	public int getY() {
		return element.getY();
	}

	public int getWidth() {
		return element.getWidth();
	}

	public int getHeight() {
		return element.getHeight();
	}

	public int getLeft() {
		return element.getLeft();
	}

	public int getAbsoluteX() {
		return element.getAbsoluteX();
	}

	public int getAbsoluteY() {
		return element.getAbsoluteY();
	}

	/**
	 * Moves the element; its anchors no longer apply (kind 0).
	 */
	public void setPosition(int x, int y) {
		// Only when the container keeps a measure for the element are its anchors reset to kind 0.
		// This stops the next layout from moving it back.
		ComponentBase c = element.getContainer();
		LayoutMeasure m = c != null ? c.findMeasure(element) : null;
		if (m != null) {
			m.horizontal = c.getAnchorX(0);
			m.vertical = c.getAnchorY(0);
		}
		element.setPosition(x, y);
		element.invalidate();
	}

	public void setVisible(boolean visible) {
		element.setVisible(visible);
	}

	public boolean isVisible() {
		return element.isVisible();
	}

	public void setEnabled(boolean enabled) {
		element.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return element.isActive();
	}

	public void setAlpha(int alpha) {
		element.setAlpha(alpha);
	}

	public int getAlpha() {
		return element.getAlpha();
	}

	public void fadeTo(int alpha, int ms) {
		startAnimation(new FadeAnimation(System.currentTimeMillis(), ms, alpha));
	}

	public void startAnimation(Animation animation) {
		GestureDisplay.startAnimation(element, animation);
	}

	public void setAnimation(Animation animation) {
		startAnimation(animation);
	}

	public void invalidate() {
		element.invalidate();
	}

	public void refresh() {
		element.invalidate();
	}

	public void setName(String name) {
		id = name;
		// The command follows the new name only if the item had a command or is clickable.
		// Otherwise it stays null.
		if (command != null || clickable)
			command = name;
		element.setName(name);
	}

	public String getName() {
		return id;
	}

	public void setHandler(InputHandler handler) {
		listener = handler;
	}

	public void setInputHandler(InputHandler handler) {
		listener = handler;
	}

	public InputHandler getInputState() {
		return listener;
	}

	/**
	 * Takes the item out of its container, or the layer off the display.
	 */
	public void remove() {
		// The item is dropped from its owner's items and its element from the container. Each step
		// is skipped when there is nothing to remove from.
		if (owner != null)
			owner.items.removeElement(this);
		ComponentBase c = element.getContainer();
		if (c != null)
			c.removeItem(element);
	}

	public void release() {
		remove();
	}
}
