/*
 * Declares the drawing operations that layout code issues against a surface: size and clip
 * queries, translate, save and restore, and primitives for rectangles, gradients, nine-patches,
 * textures and text. The default methods at the end add second names, and each forwards its
 * arguments unchanged to one abstract method, so an implementation only writes the abstract set.
 */
package com.lanretec.framework.ui.layout.impl;

import android.graphics.Rect;

/**
 * Drawing surface for layout elements and items; CanvasPainter draws on an Android Canvas.
 * Coordinates are in pixels of the current translation; colours are 0xAARRGGBB.
 */
public interface Painter {

	int getWidth();

	int getHeight();

	void translate(float dx, float dy);

	int save();

	void restore();

	/**
	 * Takes edges, where the draw methods below take a corner with a width and height.
	 */
	boolean clipRect(int left, int top, int right, int bottom);

	boolean getClipBounds(Rect r);

	int getClipLeft();

	int getClipTop();

	int getClipWidth();

	int getClipHeight();

	void drawRect(int x, int y, int width, int height, int color, boolean fill);

	void fillGradientRect(int x, int y, int width, int height, int startColor, int endColor, int orientation);

	void drawNinePatch(Texture texture, int x, int y, int width, int height, int left, int right, int top, int bottom, int alpha, int rotation, int patchId);

	void drawPlaceholder(int x, int y, int width, int height, int padding, boolean stateRect);

	void drawTexture(RenderTarget target, int x, int y, int width, int height, int alpha, int rotation);

	void drawLayer(Texture texture, int x, int y, int alpha, int rotation, int reserved);

	void drawLayerRegion(Texture texture, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight, int alpha, int rotation, int reserved);

	void drawImage(Texture texture, int x, int y, int width, int height, int alpha, int rotation, int reserved);

	/** Draws one line of text with its baseline at y. */
	void drawText(String text, int x, int y, int breakWidth, RenderPaint paint, int alpha, int rotation, float scaleX, float scaleY);

	// The names under which ImageElement and CachedView call the methods above.

	default void setClip(int left, int top, int right, int bottom) {
		// The boolean that clipRect returns is dropped; a caller that needs it calls clipRect
		// directly.
		clipRect(left, top, right, bottom);
	}

	default int getClipX() {
		return getClipLeft();
	}

	default int getClipY() {
		return getClipTop();
	}

	default void drawTextureRegion(Texture texture, int x, int y, int width, int height, int left, int right, int top, int bottom, int alpha, int rotation, int patchId) {
		// The four insets stay in drawNinePatch's left, right, top, bottom order, unlike the left,
		// top, right, bottom edges of clipRect.
		drawNinePatch(texture, x, y, width, height, left, right, top, bottom, alpha, rotation, patchId);
	}

	default void drawTexture(Texture texture, int x, int y, int alpha, int rotation, int reserved) {
		// This overload takes a Texture and no size, so it reaches drawLayer; the abstract
		// drawTexture above takes a RenderTarget with a width and height.
		drawLayer(texture, x, y, alpha, rotation, reserved);
	}

	default void drawTextureScaled(Texture texture, int x, int y, int width, int height, int alpha, int rotation, int reserved) {
		drawImage(texture, x, y, width, height, alpha, rotation, reserved);
	}

	default void drawTexturePart(Texture texture, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight, int alpha, int rotation, int reserved) {
		// The destination rectangle comes before the source one, as drawLayerRegion takes them.
		drawLayerRegion(texture, dstX, dstY, dstWidth, dstHeight, srcX, srcY, srcWidth, srcHeight, alpha, rotation, reserved);
	}

	default void fillGradient(int x, int y, int width, int height, int startColor, int endColor, int orientation) {
		fillGradientRect(x, y, width, height, startColor, endColor, orientation);
	}

	default void drawBorder(int x, int y, int width, int height, int borderWidth, boolean stateRect) {
		// borderWidth becomes the padding argument of drawPlaceholder.
		drawPlaceholder(x, y, width, height, borderWidth, stateRect);
	}

	default void drawTarget(RenderTarget target, int x, int y, int width, int height, int alpha, int rotation) {
		// The RenderTarget argument selects the abstract drawTexture overload, not the Texture one
		// that goes to drawLayer.
		drawTexture(target, x, y, width, height, alpha, rotation);
	}
}
