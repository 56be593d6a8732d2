/*
 * Draws a layout element's image from a texture, a tiled texture, a clipped region or a gradient
 * fill, and can place a native ad view in its place. A texture comes from the image loader by
 * name, or from a stream, where TIFF and PDF data go to an ImageSource decoder and other data goes
 * to BitmapFactory. After either load, the bounds and the element size follow the image size
 * unless a clip region or layout flags say otherwise. clearImage and releaseView free the decoder,
 * the bitmap and the ad view.
 */
package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.ImageCacheEntry;
import com.lanretec.framework.ui.impl.BitmapBuffer;
import com.lanretec.framework.ui.impl.OSUIManager;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutImage;
import com.lanretec.framework.ui.layout.LayoutRect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Layout element that draws an image. The image is either loaded by name through the
 * {@link ImageLoader} (with an optional variant appended after a comma) or decoded from a stream
 * (TIFF, PDF or any format BitmapFactory reads).
 * The special name "(ad_image)" places a native ad view instead of an image.
 */
public class ImageElement extends LayoutImage implements ImageHost {
	/**
	 * Texture drawn by drawImage; it is set by loadImage, or by loadFromStream for formats
	 * BitmapFactory reads.
	 */
	protected Texture image;
	/**
	 * Bitmap decoded by BitmapFactory that backs image; clearImage recycles it.
	 */
	protected Bitmap bitmap;
	/**
	 * Ad view, created lazily in onSizeChanged and added to the root view.
	 */
	protected View nativeView;
	protected ImageSource decoder;
	/**
	 * Ad size reported by the UI manager, used only while nativeViewEnabled is set.
	 */
	protected int imageWidth, imageHeight;
	protected boolean nativeViewEnabled = false;

	@Override
	protected Object getImage() {
		return image;
	}

	@Override
	protected void onDataReady(Object data) {
	}

	private void drawImage(final Painter painter, Texture image, int opacity, final LayoutRect clipRect, final int offsetX, final int offsetY, final float scaleX, final float scaleY, final boolean flipH, final int parentOpacity, final boolean[] queued) {
		prepareDraw();

		// The debug outline is bright red when selected and dark red otherwise.
		if(AppContext.debugOverlay) {
			if(isSelected())
				painter.drawRect(posX, posY, width, height, 0xffff0000, false);
			else
				painter.drawRect(posX, posY, width, height, 0xffaa0000, false);
		}

		// Opacities combine as fractions of 255, e.g. 128 and 128 give 16384 / 255 = 64; at zero
		// the method returns before drawing, reloading or drawing the border.
		if(opacity < 255 || parentOpacity < 255) {
			opacity = opacity * parentOpacity / 255;
			if(opacity == 0)
				return;
		}

		if(image != null) {
			painter.save();
			// Nothing is drawn outside the element; restore at the end undoes this clip.
			painter.setClip(posX, posY, posX + width, posY + height);
			int selected = ((layoutFlags & 0x20) != 0) ? 1 : 0;

			if(clipRegion != null && !clipRegion.isEmpty()) {
				// A non-empty clip region wins over tiling and scaling.
				painter.drawTextureRegion(image, posX + bounds.left, posY + bounds.top, bounds.getWidth(), bounds.getHeight(), clipRegion.left, clipRegion.right, clipRegion.top, clipRegion.bottom, opacity, rotation, selected);
			} else if((layoutFlags & 0x10) != 0) {
				clipRect.setEdges(posX + bounds.left, posX + bounds.right, posY + bounds.top, posY + bounds.bottom);
				painter.setClip(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
				final int clipX = painter.getClipX();
				final int clipY = painter.getClipY();
				final int clipWidth = painter.getClipWidth();
				final int clipHeight = painter.getClipHeight();
				final int tileWidth = image.getWidth();
				final int tileHeight = image.getHeight();
				int ox1 = posX, oy1 = posY, ox2 = posX + width, oy2 = posY + height;
				// Skips whole tiles that lie before the clip, e.g. posX 0, clipX 250 and tile
				// width 100 give ox1 = 200, so drawing starts at the tile that covers 250.
				if(posX < clipX) // Start at the first tile that reaches the clip area
					ox1 += Math.floor((clipX - ox1) / tileWidth) * tileWidth;
				if(posY < clipY)
					oy1 += Math.floor((clipY - oy1) / tileHeight) * tileHeight;
				if(posX + width > clipX + clipWidth)
					ox2 = clipX + clipWidth;
				if(posY + height > clipY + clipHeight)
					oy2 = clipY + clipHeight;
				// Offsets run from the first visible tile up to the clipped right and bottom
				// edges, one tile step at a time.
				for(int ox = 0; ox < ox2 - ox1; ox += tileWidth)
					for(int oy = 0; oy < oy2 - oy1; oy += tileHeight)
						painter.drawTexture(image, ox + ox1, oy + oy1, opacity, rotation, selected);
			} else if(scaleX != 1.0f || scaleY != 1.0f) {
				// Scale is applied to the texture size, not to the element size, e.g. a 200 pixel
				// wide texture at scaleX 0.5 is drawn 100 pixels wide.
				final int correctedWidth = (int) (image.getWidth() * scaleX);
				final int correctedHeight = (int) (image.getHeight() * scaleY);
				painter.drawTextureScaled(image, posX + offsetX, posY + offsetY, correctedWidth, correctedHeight, opacity, rotation, selected);
			} else
				painter.drawTexturePart(image, posX + bounds.left + offsetX, posY + bounds.top + offsetY, bounds.getWidth(), bounds.getHeight(), 0, 0, image.getWidth(), image.getHeight(), opacity, rotation, selected);
			painter.restore();
		} else if(imageName != null && imageName.length() == 0 && (fillAlphaTop != 0 || fillAlphaBottom != 0)) {
			final int alphaTop = (fillAlphaTop * opacity) / 255;
			final int alphaBottom = (fillAlphaBottom * opacity) / 255;
			// Each colour keeps its RGB and takes the opacity-scaled alpha in its top byte.
			painter.fillGradient(posX, posY, width, height, alphaTop << 24 | (GestureDisplay.resolveColor(fillColor) & 0x00ffffff), alphaBottom << 24 | (GestureDisplay.resolveColor(fillColorBottom) & 0x00ffffff), gradientDirection);
		}

		if(image != null && imageName != null && image.isPlaceholder()) {
			// Request the image again while only a placeholder is shown
			ImageCacheEntry imageInfo = ((AppContext) GestureDisplay.instance()).uiManager.getImageEntry(imageName);
			if(imageInfo != null) {
				BitmapBuffer buffer = (BitmapBuffer) imageInfo.getFrame(0, 0);
				if(buffer != null && buffer.isReleased()) {
					// The reload key matches the one used by loadImage: the name alone, or the
					// name, a comma and the variant.
					String key = imageName + ((variant != null) ? ("," + variant) : "");
					((AppContext) GestureDisplay.instance()).uiManager.reloadImage(this.imageName, this, key);
				}
			}
		}

		// The border gets true as its last argument only when it is not inner and queued[0] is
		// set.
		if(borderWidth > 0)
			painter.drawBorder(posX, posY, width, height, borderWidth, !borderInner && queued[0]);
	}

	@Override
	public void clearImage() {
		super.clearImage();
		image = null;
		// Releasing the decoder also closes its stream.
		if(decoder != null) {
			decoder.release();
			decoder = null;
		}
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void releaseView() {
		super.releaseView();
		if(nativeView != null) {
			ViewGroup group = AppContext.getInstance().rootView;
			group.removeView(nativeView);
			nativeView = null;
		}
		// Keeps the decoder but stops its worker and frees its bitmap.
		if(decoder != null) {
			decoder.releaseResources();
		}
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		// The ad view is laid out at the element's absolute position with the ad size, then added
		// on first use or moved later.
		if(nativeViewEnabled) {
			if(nativeView == null)
				nativeView = ((AppContext) GestureDisplay.instance()).uiManager.createAdView();
			ViewGroup group = AppContext.getInstance().rootView;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
			params.setMargins(getAbsoluteX(), getAbsoluteY(), 0, 0);
			params.gravity = 0;
			if(nativeView.getParent() == null)
				group.addView(nativeView, params);
			else
				group.updateViewLayout(nativeView, params);
			group.invalidate();
		}
	}

	@Override
	public void drawContent(Painter painter, LayoutRect clipRect, boolean flipH, int parentOpacity, boolean[] queued) {
		Texture texture;

		// The source texture, when present, is drawn first with the content offset and scale; the
		// element's own image is then drawn over it at fallbackOpacity.
		if((texture = (Texture) source) != null)
			drawImage(painter, texture, opacity, clipRect, contentOffsetX, contentOffsetY, contentScaleX, contentScaleY, flipH, parentOpacity, queued);
		drawImage(painter, image, (source != null) ? fallbackOpacity : opacity, clipRect, offsetX, offsetY, scaleX, scaleY, flipH, parentOpacity, queued);
	}

	@Override
	public void paint(Painter painter, LayoutRect clipRect, boolean flipH, int parentOpacity, boolean[] queued) {
		// drawContent reads opacity before drawImage's prepareDraw, so it is brought up to date first.
		prepareDraw();
		drawContent(painter, clipRect, flipH, parentOpacity, queued);
		// The layout item is drawn after the image, over it.
		if(layoutItem != null)
			layoutItem.draw(painter, parentOpacity);
	}

	@Override
	public void loadFromStream(InputStream in) {
		super.loadFromStream(in);
		// Clears any previous texture and decoder before the new stream is read.
		image = null;
		decoder = null;
		if(in != null) {
			// Detect TIFF and PDF data by their magic bytes; other formats go to BitmapFactory
			int available = 0;
			try {
				available = in.available();
				// Marks the stream so reset can rewind it after the four magic bytes are peeked.
				in.mark(available);
			} catch(IOException err) {
				Logger.getInstance().log(3, "FW_UI", err);
			}
			// Streams reporting four bytes or fewer are not decoded, and the element keeps no
			// image.
			if(available > 4) {
				byte[] magic = new byte[4];
				try {
					in.read(magic);
					in.reset();
					// "II" or "MM" marks TIFF byte order; "%PDF" marks a PDF.
					if((magic[0] == 'I' && magic[1] == 'I') || (magic[0] == 'M' && magic[1] == 'M'))
						decoder = new TiffImageSource(this, in);
					else if(magic[0] == '%' && magic[1] == 'P' && magic[2] == 'D' && magic[3] == 'F')
						decoder = new PdfImageSource(this, in);
					else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						try {
							bitmap = BitmapFactory.decodeStream(in, null, options);
							image = AppContext.getInstance().imageLoader.fromBitmap(bitmap);
						} catch(Exception err) {
							Logger.getInstance().log(3, "FW_UI", err, "Image decoding failed");
						}
					}
					// If decoding fails, the decoder is dropped, so getImageWidth and
					// getImageHeight fall back to the texture or zero.
					if(decoder != null) {
						try {
							decoder.decode();
						} catch(Exception err) {
							decoder = null;
							Logger.getInstance().log(2, err, "Error decoding raw image");
						}
					}
				} catch(Exception e) {
					Logger.getInstance().log(3, "FW_UI", e);
				}
			}
		}
		applyLayoutFlags(layoutFlags);
		if(in != null) {
			// With a clip region, the bounds cover the whole element; otherwise they cover the
			// image.
			if(clipRegion != null && !clipRegion.isEmpty()) {
				bounds.setBounds(0, 0, width, height);
			} else {
				bounds.setBounds(0, 0, getImageWidth(), getImageHeight());
				// Unless flag 0x20 is set, an element with no layout flags takes the image size,
				// and any other element re-applies its current size.
				if((flags & 0x20) == 0) {
					if(layoutFlags == 0) {
						setSize(getImageWidth(), getImageHeight());
					} else
						setSize(width, height);
				}
			}
		}
	}

	/**
	 * An empty or null name, or a missing UI manager, only goes to the base loader. "(ad_image)"
	 * loads no texture and enables the ad view only if the UI manager reports an ad size.
	 */
	public void loadImage(final String imageName, final Object owner, final boolean lazy) {
		OSUIManager uiManager = ((AppContext) GestureDisplay.instance()).uiManager;
		ImageLoader loader = AppContext.getInstance().imageLoader;
		if(imageName != null && imageName.length() > 0 && uiManager != null) {
			if(imageName.equals("(ad_image)")) {
				int[] size = new int[2];
				if(uiManager.getAdSize(size)) {
					imageWidth = size[0];
					imageHeight = size[1];
					setSize(imageWidth, imageHeight);
					nativeViewEnabled = true;
				}
			} else {
				super.loadImage(imageName, lazy);
				// The variant is appended after a comma to form the loader key.
				if(variant == null)
					this.image = loader.load(imageName, owner);
				else
					this.image = loader.load(this.imageName + "," + variant, owner);
			}
		} else
			super.loadImage(imageName, lazy);
		applyLayoutFlags(layoutFlags);
		// Bounds and size are updated as in loadFromStream, but only when a texture is present.
		if(this.image != null) {
			if(clipRegion != null && !clipRegion.isEmpty()) {
				bounds.setBounds(0, 0, width, height);
			} else {
				bounds.setBounds(0, 0, getImageWidth(), getImageHeight());
				if((flags & 0x20) == 0) {
					if(layoutFlags == 0) {
						setSize(getImageWidth(), getImageHeight());
					} else
						setSize(width, height);
				}
			}
		}
	}

	@Override
	public void loadImage(final String imageName, final boolean lazy) {
		loadImage(imageName, this, lazy);
	}

	@Override
	public int getImageWidth() {
		// A decoder takes precedence over the texture, then the ad size, and zero is returned when
		// none is present.
		if(decoder != null)
			return decoder.getWidth();
		if(image != null)
			return image.getWidth();
		if(nativeViewEnabled)
			return imageWidth;
		return 0;
	}

	@Override
	public int getImageHeight() {
		if(decoder != null)
			return decoder.getHeight();
		if(image != null)
			return image.getHeight();
		if(nativeViewEnabled)
			return imageHeight;
		return 0;
	}
}
