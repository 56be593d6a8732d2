package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * Stand-in: the painter of a GL framebuffer target, of the OpenGL back end that is not rebuilt
 * (see GLView). It paints on a bitmap of the target's size through CanvasPainter.
 */
class FramebufferCanvas extends CanvasPainter {

	PointF offset = new PointF();

	/**
	 * Sixteen floats, a 4 by 4 matrix.
	 */
	float[] transform = new float[16];

	FramebufferCanvas(GLView view, FramebufferTarget target) {
		super(view, target.getWidth(), target.getHeight());
		// At least 1 by 1, as createBitmap rejects 0; width and height stay the target's, which
		// may be 0.
		canvas = new Canvas(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
	}
}
