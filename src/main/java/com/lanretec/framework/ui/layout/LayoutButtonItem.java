package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

/**
 * A text that takes taps: a tap sends onCommand(command, 2) (the command is the id unless set);
 * a checkable button turns checked on or off first. A change of state sends onCommand(command, 3).
 * Up to four images show the states: normal, pressed, checked or state 2, disabled. Without
 * images the button is drawn as a frame in a colour for each of these states.
 */
public class LayoutButtonItem extends LayoutTextItem {

	/** How far the label is drawn inside each side of the button */
	static final int LABEL_INSET = 4;

	String[] images = new String[4];

	String shownImage;

	boolean checked, checkable;

	int state;

	// the drop-down list of choices, while it is open
	public int selectedIndex = -1;

	LayoutListExItem dropDownList;

	LayoutContainerItem popup;

	String[] options;

	protected void init(Node n) throws FormatException {
		clickable = true;
		align = 1;
		// The align of 1 is set again after super.init, so only an explicit TEXTALIGN changes it.
		super.init(n);
		if (!n.hasAttribute("TEXTALIGN"))
			align = 1;
		checkable = "1".equals(n.getAttribute("CHECKABLE"));
		checked = "1".equals(n.getAttribute("CHECKED"));
		// The -1 limit keeps trailing empty fields, so each image keeps its position; an empty
		// entry means no image.
		if (n.hasAttribute("IMAGES"))
			setImages(n.getAttribute("IMAGES").split("\\|", -1));
		else if (n.hasAttribute("IMAGE"))
			setImage(n.getAttribute("IMAGE"));
		if (n.hasAttribute("OPTIONS"))
			options = n.getAttribute("OPTIONS").split("\\|");
	}

	/**
	 * "@normal|pressed|checked|disabled|label" (the list rows' and dialogs' button spec) sets the
	 * images and the label; any other text is the label.
	 */
	public void setText(String text) {
		if (text != null && text.startsWith("@")) {
			// The -1 limit keeps the positions fixed, so the label is always the fifth part; with
			// four parts or fewer, the label is null.
			String[] parts = text.substring(1).split("\\|", -1);
			setImages(parts);
			text = parts.length > 4 ? parts[4] : null;
		}
		super.setText(text);
	}

	public void setImage(String image) {
		setImages(new String[] { image });
	}

	public void setImages(String normal, String pressed, String checked, String disabled) {
		setImages(new String[] { normal, pressed, checked, disabled });
	}

	void setImages(String[] specs) {
		images = new String[4];
		// Parts past the fourth are ignored; any that are missing stay null.
		System.arraycopy(specs, 0, images, 0, Math.min(4, specs.length));
		updateImage();
	}

	void updateImage() {
		String spec = images[0];
		// Disabled wins, then pressed, then checked or state 2, else normal; each one falls back
		// when its image is missing.
		if (!element.isActive() && images[3] != null)
			spec = images[3];
		else if (pressed && images[1] != null)
			spec = images[1];
		else if ((checked || state == 2) && images[2] != null)
			spec = images[2];
		if (spec != null && spec.length() == 0)
			spec = null;
		// The image is reloaded only when the chosen spec differs from the one shown, with null
		// compared too.
		if (spec == null ? shownImage != null : !spec.equals(shownImage)) {
			shownImage = spec;
			LayoutImageItem.show((LayoutImage) element, spec);
		}
	}

	void setPressed(boolean on) {
		super.setPressed(on);
		updateImage();
	}

	public boolean onEnabledChanged(LayoutElement e) {
		updateImage();
		return super.onEnabledChanged(e);
	}

	protected void onClick() {
		// Checked flips before the command is sent, so a handler sees the new state.
		if (checkable)
			setChecked(!checked);
		super.onClick();
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			updateImage();
			invalidate();
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			updateImage();
			invalidate();
			// Sent only on a real change; setting the same state again is silent.
			fireCommand(command, 3);
		}
	}

	public void setEventId(String command) {
		this.command = command;
	}

	public void setCommand(String command) {
		setEventId(command);
	}

	/** Shows the chosen option of the drop-down as the button's text. */
	public void updateSelection() {
		if (options != null && selectedIndex >= 0 && selectedIndex < options.length)
			setText(options[selectedIndex]);
	}

	public void closeDropDown() {
		if (popup != null) {
			popup.remove();
			popup = null;
			dropDownList = null;
		}
	}

	public void draw(Painter painter, int alpha) {
		int a = alpha * element.alpha / 255;
		if (!element.isVisible())
			return;
		if (shownImage == null) {
			// Frame colours without images: dark when disabled, light when pressed, blue when
			// checked or in state 2, grey otherwise.
			int c = !element.isActive() ? 0x303030 : pressed ? 0x909090 : checked || state == 2 ? 0x3070c0 : 0x505050;
			painter.drawRect(element.x, element.y, element.width, element.height, a << 24 | c, true);
			painter.drawRect(element.x, element.y, element.width, element.height, a << 24 | 0xc0c0c0, false);
		}
		drawText(painter, text, color, element.y, element.height, a, LABEL_INSET);
	}
}
