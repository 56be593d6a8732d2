package com.lanretec.framework.ui.layout;

import com.lanretec.framework.ui.layout.impl.Painter;

import java.io.InputStream;

/**
 * A leaf element: an image (by name, from a stream, or a colour or gradient fill) and the text of
 * its item. The display's loadImage gives the concrete kind that draws (impl.ImageElement).
 * posX, posY and opacity are x, y and alpha as of the last prepareDraw.
 */
public class LayoutImage extends LayoutElement {

	public int posX, posY, layoutFlags, opacity = 255, fallbackOpacity = 255, rotation;

	public int fillColor, fillColorBottom, fillAlphaTop, fillAlphaBottom, gradientDirection;

	public int borderWidth, offsetX, offsetY, contentOffsetX, contentOffsetY;

	public float scaleX = 1, scaleY = 1, contentScaleX = 1, contentScaleY = 1;

	public boolean borderInner;

	public LayoutRect bounds = new LayoutRect(0, 0, 0, 0), clipRegion;

	public Object source;

	public String imageName, variant;

	protected String text, renderedText;

	// as a container's background: a state other than 0 while not ready lets CachedView cache
	public int state;

	public boolean ready;

	/** The layout flag of an element whose size its layout gives: the picture is drawn to that size */
	public static final int SIZED_BY_LAYOUT = 1;

	/** The layout flag of an element that keeps its layout's size and draws its picture at the picture's own size, where its offset and scale put it */
	public static final int PANNED = 2;

	public void setSize(int w, int h) {
		// With SIZED_BY_LAYOUT, bounds follow every size set, even an unchanged one.
		if ((layoutFlags & SIZED_BY_LAYOUT) != 0)
			bounds.setBounds(0, 0, w, h);
		// Only a real change notifies the parent and redraws.
		if (w != width || h != height) {
			width = w;
			height = h;
			onSizeChanged(w, h);
			notifyParentResized();
			invalidate();
		}
	}

	public void onSizeChanged(int w, int h) {
		// Bounds follow the size while clipped or while still empty.
		if (clipRegion != null || bounds.isEmpty())
			bounds.setBounds(0, 0, w, h);
	}

	protected Object getImage() {
		return null;
	}

	protected void onDataReady(Object data) {
	}

	public void clearImage() {
		imageName = null;
		variant = null;
	}

	protected void releaseView() {
	}

	protected void detachFromParent() {
		super.detachFromParent();
		releaseView();
	}

	/**
	 * Draws the image part; the item's own part (text, frame) is drawn by LayoutItem.draw.
	 */
	public void drawContent(Painter painter, LayoutRect clip, boolean flip, int parentAlpha, boolean[] queued) {
	}

	public void loadFromStream(InputStream in) {
		imageName = null;
		variant = null;
	}

	/**
	 * name is "image" or "image,variant".
	 */
	public void loadImage(String name, boolean lazy) {
		variant = null;
		// A comma at position 0 does not split. "a,b,c" gives the image "a" and the variant "b,c".
		if (name != null && name.indexOf(',') > 0) {
			variant = name.substring(name.indexOf(',') + 1);
			name = name.substring(0, name.indexOf(','));
		}
		imageName = name;
		invalidate();
	}

	/**
	 * A fill instead of an image: "#0xRRGGBB[,alpha]" or the gradient "#0xC1,a1,0xC2,a2,direction".
	 */
	public void setFill(String spec) {
		String[] p = spec.substring(1).split(",");
		// With one colour, top and bottom are the same; "#0x102030,128" gives alpha 128 at both
		// ends. A third part alone is ignored; a gradient needs four parts.
		fillColor = fillColorBottom = LayoutItem.parseColor(p[0]);
		fillAlphaTop = fillAlphaBottom = p.length > 1 ? Integer.parseInt(p[1].trim()) : 255;
		if (p.length > 3) {
			fillColorBottom = LayoutItem.parseColor(p[2]);
			fillAlphaBottom = Integer.parseInt(p[3].trim());
			// Direction is 0 unless a fifth part gives it.
			gradientDirection = p.length > 4 ? Integer.parseInt(p[4].trim()) : 0;
		}
		imageName = "";
		invalidate();
	}

	public int getImageWidth() {
		return 0;
	}

	public int getImageHeight() {
		return 0;
	}

	protected void prepareDraw() {
		// A snapshot for drawing; posX, posY and opacity stay unchanged until the next
		// prepareDraw.
		posX = x;
		posY = y;
		opacity = alpha;
	}

	public boolean isSelected() {
		return isFocused();
	}

	public void applyLayoutFlags(int layoutFlags) {
		this.layoutFlags = layoutFlags;
	}

	public void setRotation(int degrees) {
		rotation = degrees;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public boolean isDisplayed() {
		return container != null && isVisible();
	}

	public void setRenderedText(String text) {
		renderedText = text;
	}
}
