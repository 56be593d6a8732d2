/*
 * Draws a text in one style, wrapping it at the element's width. init reads the style and text
 * from the layout node, and the setters change them and invalidate. paint() builds the RenderPaint
 * from the display's font for face, colour, size × scale, flags and shadow colour. drawText splits
 * the text into lines with wrap, centres the block vertically and places each line by align.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;
import com.lanretec.framework.ui.layout.impl.RenderPaint;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

import java.util.Vector;

/**
 * A text: one style (face, size, colour, TextStyle flags) for all of it; lines wrap at the
 * element's width, and "\n" breaks a line.
 */
public class LayoutTextItem extends LayoutItem {

	protected String text, face = "normal";

	protected int color = 0xffffff, textFlags, shadowColor, shadowSize, shadowX, shadowY, align;

	protected float size = 16, scale = 1, charSpacing;

	protected void init(Node n) throws FormatException {
		super.init(n);
		face = n.getAttributeOrDefault("FACE", face);
		size = n.getFloat("SIZE", size);
		color = parseColor(n.getAttributeOrDefault("COLOR", "0xffffff"));
		// Only BOLD="1" sets flag 16; any other value or no attribute gives 0.
		textFlags = "1".equals(n.getAttribute("BOLD")) ? 16 : 0;
		// The align values are 0 for left, 1 for center and 2 for right, as drawText reads them.
		align = parseEnum(n.getAttributeOrDefault("TEXTALIGN", "left"), new String[] { "left", "center", "right" }, new int[] { 0, 1, 2 });
		setText(n.getAttribute("TEXT"));
	}

	/** "!KEY" shows the localised text of KEY; null shows none. */
	public void setText(String text) {
		this.text = localize(text);
		if (element instanceof LayoutImage)
			((LayoutImage) element).setText(this.text);
		element.invalidate();
	}

	public String getText() {
		return text;
	}

	public void setFace(String face) {
		this.face = face;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setFlags(int flags) {
		textFlags = flags;
		invalidate();
	}

	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	public void setCharSpacing(float spacing) {
		charSpacing = spacing;
	}

	public void setShadowColor(int color) {
		shadowColor = color;
	}

	public void setShadow(int size, int dx, int dy) {
		shadowSize = size;
		shadowX = dx;
		shadowY = dy;
	}

	RenderPaint paint() {
		// The drawn size is size × scale, so 16 × 1.5 draws at 24.
		return GestureDisplay.instance().loadFont(face).getPaint(resolveColor(color), size * scale, textFlags, resolveColor(shadowColor));
	}

	/** The lines of text as they wrap at width with paint. */
	static Vector wrap(String text, RenderPaint paint, int width) {
		Vector lines = new Vector();
		// A limit of -1 keeps trailing empty parts, so "a\n" gives the lines "a" and "".
		String[] paragraphs = text.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			String rest = paragraphs[i];
			// A width of 0 or less turns wrapping off, and each paragraph stays one line.
			while (width > 0 && rest.length() > 0 && paint.measureText(rest) > width) {
				// At least one character is taken, so the loop moves on even when one character is
				// wider than width.
				int n = Math.max(1, paint.breakText(rest, true, width, null));
				int space = rest.lastIndexOf(' ', n);
				// The line breaks at the last space at or before n, but only when text follows it
				// and the space is not at index 0.
				if (space > 0 && n < rest.length())
					n = space;
				lines.addElement(rest.substring(0, n));
				// trim drops the space at the break, so the next line does not start with it.
				rest = rest.substring(n).trim();
			}
			// The remainder is always added, even when empty, so each paragraph gives at least one
			// line.
			lines.addElement(rest);
		}
		return lines;
	}

	public void draw(Painter painter, int alpha) {
		if (element.isVisible())
			drawText(painter, text, color, element.y, element.height, alpha * element.alpha / 255, 0);
	}

	/** Draws s wrapped inside the element's width less inset on each side, centred in y..y+height. */
	void drawText(Painter painter, String s, int color, int y, int height, int alpha, int inset) {
		if (s == null || s.length() == 0)
			return;
		int c = this.color;
		// The colour is swapped only while paint() runs, so a hint can draw in grey without
		// changing the item's colour.
		this.color = color;
		RenderPaint paint = paint();
		this.color = c;
		int lineHeight = Math.round(paint.getFontSpacing()), width = element.width - 2 * inset;
		Vector lines = wrap(s, paint, width);
		// The block is centred: with height 100, lineHeight 20 and 3 lines it starts 20 px down. A
		// block taller than height starts at y and runs past the bottom, and the paint's ascent
		// moves y from the top of the line to its baseline.
		y += Math.max(0, (height - lineHeight * lines.size()) / 2) - Math.round(paint.ascent());
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int w = Math.round(paint.measureText(line));
			// For center, width 200 and w 80 give an offset of 60; for right the offset is 120.
			int x = element.x + inset + (align == 1 ? (width - w) / 2 : align == 2 ? width - w : 0);
			painter.drawText(line, x, y + i * lineHeight, width, paint, alpha, 0, 1, 1);
		}
	}
}
