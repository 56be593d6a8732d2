package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.ConstantPool;
import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Text with markup: &lt;b&gt;, &lt;u&gt;, &lt;s&gt;, &lt;font name align factor color shadow
 * shadowoffsetx shadowoffsety shadowsize charspacing linespacing&gt;, &lt;br/&gt; and &lt;a
 * href&gt;. The words are laid out in lines as text items; the words of a link are buttons that
 * send onCommand(id + ":" + href, 2).
 */
public class LayoutRichTextItem extends LayoutContainerItem {

	public static String[] alignNames = { "left", "center", "right" };

	public static int[] alignValues = { 0, 1, 2 };

	boolean parsing;

	String currentTag, currentLink;

	Vector tagStack, styleStack, linkTargets;

	TextStyle currentStyle, baseStyle = new TextStyle();

	int maxLines, lines, cursorX, cursorY, lineHeight;

	float size = 16;

	LayoutRichTextItem textLayout = this;

	// the prefix of the link commands (attribute links): a link sends "url:" + href by default
	String id = "url";

	LayoutRichTextItem(Node n) {
		super(n);
	}

	protected void init(Node n) throws FormatException {
		super.init(n);
		id = n.getAttributeOrDefault("LINKS", id);
		// 0 means no line limit, because appendText checks maxLines > 0.
		maxLines = n.getInt("MAXLINES");
		size = n.getFloat("SIZE", size);
		baseStyle.face = n.getAttributeOrDefault("FACE", baseStyle.face);
		baseStyle.color = parseColor(n.getAttributeOrDefault("COLOR", "0xffffff"));
		if (n.hasAttribute("TEXT"))
			setText(n.getAttribute("TEXT"));
	}

	/** Lays the markup out again; null shows nothing. */
	public void setText(String markup) {
		// The old words are removed from the end. Each remove() drops the word from items.
		while (items.size() > 0)
			((LayoutItem) items.lastElement()).remove();
		currentStyle = baseStyle;
		styleStack = new Vector();
		styleStack.addElement(currentStyle);
		tagStack = new Vector();
		currentLink = null;
		linkTargets = null;
		cursorX = cursorY = 0;
		lines = 1;
		lineHeight = 0;
		parsing = markup != null;
		if (!parsing)
			return;
		try {
			// The localised markup is wrapped in one root so that text with several top-level tags
			// or plain text still parses.
			new ConstantPool(new ByteArrayInputStream(("<text>" + localize(markup) + "</text>").getBytes("UTF-8"))).parse(new RichTextParserHandler(this));
		} catch (FormatException e) {
			// Markup that does not parse is shown as plain text with runs of whitespace collapsed
			// to one space.
			appendText(normalizeText(markup), null, null);
		} catch (IOException e) {
		}
		invalidate();
	}

	public int getLineCount() {
		return lines;
	}

	void newLine() {
		cursorX = 0;
		// An empty line still advances by the rounded size, e.g. 16.
		cursorY += lineHeight > 0 ? lineHeight : Math.round(size);
		lineHeight = 0;
		lines++;
	}

	String normalizeText(String s) {
		return s.replaceAll("\\s+", " ");
	}

	/**
	 * Adds the words of s in the current style; false once maxLines lines are full.
	 */
	boolean appendText(String s, String link, Vector targets) {
		// Splitting after each space keeps the space on its word. For example, "a b" gives "a "
		// and "b".
		String[] words = s.split("(?<= )");
		for (int i = 0; i < words.length; i++) {
			if (words[i].length() == 0)
				continue;
			LayoutTextItem word = link != null ? new LayoutButtonItem() : new LayoutTextItem();
			word.element = GestureDisplay.instance().loadImage(null);
			word.element.setLayoutItem(word);
			word.size = size;
			word.align = 0;
			currentStyle.apply(word);
			word.setText(words[i]);
			com.lanretec.framework.ui.layout.impl.RenderPaint paint = word.paint();
			// a link's button draws its label inset on each side
			int w = Math.round(paint.measureText(words[i])) + (link != null ? 2 * LayoutButtonItem.LABEL_INSET : 0), h = Math.round(paint.getFontSpacing() + currentStyle.lineSpacing);
			// A line wraps only when it already has a word, so a word wider than the item sits
			// alone on its line.
			if (cursorX > 0 && cursorX + w > element.width) {
				// Once the last allowed line is full, the remaining words are dropped.
				if (maxLines > 0 && lines == maxLines)
					return false;
				newLine();
			}
			word.element.setSize(w, h);
			if (link != null) {
				LayoutButtonItem button = (LayoutButtonItem) word;
				button.command = link;
				button.clickable = true;
				button.shownImage = "";
				targets.addElement(button);
				button.listener = new ButtonGroupTask(this, targets, button, link);
			}
			word.owner = this;
			ComponentBase c = getComponent();
			// Kind 0 anchors leave the word exactly at the cursor position set next.
			c.addItem(word.element, c.getAnchorX(0), c.getAnchorY(0), 0, 0, null, 0);
			word.element.setPosition(cursorX, cursorY);
			items.addElement(word);
			cursorX += w;
			lineHeight = Math.max(lineHeight, h);
		}
		return true;
	}
}
