package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.FormatException;
import com.lanretec.framework.util.Node;

import java.io.InputStream;

/**
 * An image: by name ("name" or "name,variant"), a fill "#0xRRGGBB[,alpha]", a gradient
 * "#0xC1,a1,0xC2,a2,direction", or decoded from a stream. setPosition moves the picture inside
 * the item (zooming and panning), not the item.
 */
public class LayoutImageItem extends LayoutItem {

	boolean touching;

	protected void init(Node n) throws FormatException {
		super.init(n);
		if (n.hasAttribute("IMAGE"))
			setImage(n.getAttribute("IMAGE"));
	}

	static void show(LayoutImage e, String spec) {
		e.clearImage();
		// A spec starting with "#" is a fill or gradient. The picture is loaded with no name
		// before the fill is set. Anything else, including null, goes to loadImage as a picture
		// name.
		if (spec != null && spec.startsWith("#")) {
			e.loadImage(null, false);
			e.setFill(spec);
		} else
			e.loadImage(spec, false);
	}

	LayoutImage image() {
		return (LayoutImage) element;
	}

	public void setImage(String spec) {
		show(image(), spec);
	}

	public void loadImage(InputStream in) {
		image().loadFromStream(in);
	}

	public int getImageWidth() {
		return image().getImageWidth();
	}

	public int getImageHeight() {
		return image().getImageHeight();
	}

	public int getOffsetX() {
		return image().offsetX;
	}

	public int getOffsetY() {
		return image().offsetY;
	}

	/**
	 * The offsets are kept on the image element and move the picture inside the item, not the item
	 * itself. Invalidate redraws it.
	 */
	public void setPosition(int x, int y) {
		image().offsetX = x;
		image().offsetY = y;
		invalidate();
	}

	/**
	 * Only the horizontal scale is returned; sy may differ.
	 */
	public float getScale() {
		return image().scaleX;
	}

	public void setScale(float sx, float sy) {
		image().scaleX = sx;
		image().scaleY = sy;
		invalidate();
	}

	public void setTouching(boolean touching) {
		this.touching = touching;
	}
}
