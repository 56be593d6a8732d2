package com.lanretec.framework.ui.layout;

import android.graphics.Typeface;

import com.lanretec.framework.ui.layout.impl.RenderPaint;

/**
 * A loaded font (GestureDisplay.loadFont) and the paints that text items draw it with.
 */
public class LayoutFontHolder {

	public final Typeface typeface;

	public LayoutFontHolder(Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * A paint for this font: colour 0xRRGGBB, size in pixels, TextStyle flags (16 bold, 8
	 * underline, 2048 strike-through, 2 shadow in shadowColor).
	 */
	public RenderPaint getPaint(int color, float size, int flags, int shadowColor) {
		RenderPaint p = new RenderPaint();
		p.setTypeface(typeface);
		p.setAntiAlias(true);
		// Alpha is always opaque; the high byte of color is ignored.
		p.setColor(0xff000000 | color);
		p.setTextSize(size);
		p.setFakeBoldText((flags & 16) != 0);
		p.setUnderlineText((flags & 8) != 0);
		p.setStrikeThruText((flags & 2048) != 0);
		if ((flags & 2) != 0)
			p.setShadowLayer(2, 1, 1, 0xff000000 | shadowColor);
		return p;
	}
}
