package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

/**
 * An editable text. A tap starts editing (the element takes the focus, so the display's key
 * events reach it); each key that changes the text sends onCommand(command, 3). Keys come as
 * GestureDisplay.handleKeyEvent(0, character) on press: 8 deletes the last character, 10 and 13
 * end the editing and send onCommand(command, 2) (the field's done action), other characters from
 * 32 up are added.
 * flags bit 0x1000 means the text is still the one set by the program (cleared by typing).
 */
public class LayoutTextEditItem extends LayoutTextItem {

	public LayoutElement editor;

	String hint;

	boolean hintVisible = true;

	int inputFlags, maxLength;

	protected void init(Node n) throws FormatException {
		clickable = true;
		super.init(n);
		editor = element;
		hint = localize(n.getAttribute("HINT"));
		maxLength = n.getInt("MAXLENGTH");
		inputFlags = parseNumber(n.getAttributeOrDefault("INPUT", "0"));
		// With no TEXT the text is null; it is made empty so handlePoint and draw can use length
		// and concatenation.
		if (text == null)
			text = "";
	}

	/** The text typed or set, null when empty */
	public String getValue() {
		// An empty text reads as null, so callers cannot tell empty from unset.
		return text.length() > 0 ? text : null;
	}

	public void setValue(String value) {
		// A null value is stored as the empty text, so text is never null after this.
		text = value != null ? value : "";
		invalidate();
	}

	/**
	 * Unlike LayoutTextItem.setText, the value is stored as given, without localising it and
	 * without passing it to a LayoutImage.
	 */
	public void setText(String value) {
		setValue(value);
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Sets flags, which holds bit 0x1000, not the text style flags that LayoutTextItem.setFlags
	 * sets; it asks for no redraw.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getInputFlags() {
		return inputFlags;
	}

	public void setInputFlags(int flags) {
		inputFlags = flags;
	}

	public void setHint(String hint) {
		this.hint = hint;
		invalidate();
	}

	public void setHintVisible(boolean visible) {
		hintVisible = visible;
		invalidate();
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	public void setEditing(boolean editing) {
		editor.setFocused(editing);
		invalidate();
	}

	public void setFocus(boolean focus) {
		setEditing(focus);
	}

	public boolean isEditing() {
		return editor.isFocused();
	}

	protected void onClick() {
		setEditing(true);
	}

	public boolean handlePoint(LayoutElement e, int keyChar, int key) {
		if (super.handlePoint(e, keyChar, key))
			return true;
		// While editing, only keyChar 0 (a press) is handled; releases and keys when not editing
		// go back to the caller.
		if (!isEditing() || keyChar != 0)
			return false;
		if (key == 10 || key == 13) {
			setEditing(false);
			fireCommand(command, 2);
			return true;
		}
		String old = text;
		// Text set by the program is replaced by the first key: a character starts a new text,
		// delete leaves it empty, and any other key (such as a negative code) clears it too.
		if ((flags & 0x1000) != 0)
			text = "";
		if (key == 8 && text.length() > 0)
			text = text.substring(0, text.length() - 1);
		else if (key >= 32 && (maxLength <= 0 || text.length() < maxLength))
			text = text + (char) key;
		// No change (delete on an empty field, a full field, an ignored key) returns false and
		// sends no command.
		if (text.equals(old))
			return false;
		// The program-set bit is cleared only after a real change.
		flags &= ~0x1000;
		invalidate();
		fireCommand(command, 3);
		return true;
	}

	public void draw(Painter painter, int alpha) {
		int a = alpha * element.alpha / 255;
		if (!element.isVisible())
			return;
		// The frame is white while editing and grey otherwise.
		painter.drawRect(element.x, element.y, element.width, element.height, a << 24 | (isEditing() ? 0xffffff : 0x808080), false);
		// The grey hint shows only while the text is empty and the hint is set and visible.
		if (text.length() == 0 && hint != null && hintVisible)
			drawText(painter, hint, 0x808080, element.y, element.height, a, LayoutButtonItem.LABEL_INSET);
		else
			drawText(painter, text, color, element.y, element.height, a, LayoutButtonItem.LABEL_INSET);
	}
}
