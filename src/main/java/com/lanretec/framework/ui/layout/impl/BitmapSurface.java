package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Offscreen render target of the Canvas back end: a bitmap and the painter that draws on it.
 */
class BitmapSurface implements RenderTarget {

	Bitmap bitmap;
	final CanvasPainter painter;

	BitmapSurface(GLView view, int width, int height) {
		// At least 1 by 1, since createBitmap rejects a size of 0; the painter keeps the size
		// asked for, which may be 0.
		bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		painter = new CanvasPainter(view, width, height);
		painter.canvas = new Canvas(bitmap);
	}

	@Override
	public int getWidth() {
		return painter.width;
	}

	@Override
	public int getHeight() {
		return painter.height;
	}

	@Override
	public Painter getCanvas() {
		return painter;
	}

	@Override
	public void release() {
		if (bitmap != null) {
			// recycle frees the pixels; setting bitmap to null marks the surface released, so a
			// second release does nothing.
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public boolean isReady() {
		// As FramebufferTarget: a released target counts as ready, and is then not reused.
		return bitmap == null;
	}
}
