/*
 * Holds an image either as an Android Bitmap or as an int pixel array, and exposes it through the
 * CachedImage and RasterImage interfaces. While a bitmap is set, width and height come from the
 * bitmap; otherwise they come from the stored dimensions. A bitmap is recycled on replacement or
 * release only when ownsBitmap is true, so a caller that passes false keeps control of its bitmap.
 */
package com.lanretec.framework.ui.impl;

import android.graphics.Bitmap;

import com.lanretec.framework.ui.CachedImage;
import com.lanretec.framework.ui.layout.impl.RasterImage;

import java.nio.IntBuffer;

public class BitmapBuffer implements CachedImage, RasterImage {

	Bitmap bitmap;
	/**
	 * Set only by setPixels, to an IntBuffer wrapping the caller's array, and returned as the tag;
	 * release sets it back to null.
	 */
	private Object buffer;
	private int sampleSize, rotation, width, height;
	private boolean disposed, ownsBitmap;
	private int[] pixels;
	
	
	public BitmapBuffer(int width, int height) {
		pixels = new int[width*height];
		this.width = width;
		this.height = height;
		
	}
	
	public BitmapBuffer(Bitmap bitmap, boolean ownsBitmap) {
		this.bitmap = bitmap;
		this.ownsBitmap = ownsBitmap;
		
	}

	@Override
	public Object getTag() {
		return buffer;
	}

	@Override
	public int getHeight() {
		return bitmap == null ? height : bitmap.getHeight();
	}
	
	/**
	 * Reallocates only when there is no array yet or the requested size differs from the stored
	 * width and height; for example, 4 by 3 allocates 12 ints.
	 */
	public void resizePixels(int w, int h) {
		if (pixels == null || w != width || h != height) {
			pixels = new int[w*h];
		}
		
	}
	
	public void setBitmap(Bitmap bitmap, boolean ownsBitmap) {
		// The old bitmap is recycled only if this buffer owned it and the new bitmap is a
		// different object, so setting the same bitmap again leaves it usable.
		if (this.ownsBitmap && this.bitmap != null && this.bitmap != bitmap) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
		this.ownsBitmap = ownsBitmap;
	}
	
	public void setTransform(boolean isDisposed, int rotation, int sampleSize) {
		this.disposed = isDisposed;
		this.rotation = rotation;
		this.sampleSize = sampleSize;
	}
	
	public void setPixels(int[] pixels, int w, int h) {
		// IntBuffer.wrap shares the array rather than copying it, so later writes to the array
		// show through the tag.
		buffer = IntBuffer.wrap(pixels);
		width = w;
		height = h;
	}

	@Override
	public int getWidth() {
		return bitmap == null ? width : bitmap.getWidth();
	}

	@Override
	public void release() {
		
		if (ownsBitmap && bitmap != null) {
			bitmap.recycle();
		}
		
		pixels = null;
		buffer = null;
	}
	
	@Override
	public int[] getPixels() {
		return pixels;
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public int getSampleSize() {
		return sampleSize;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns the disposed flag that setTransform sets, not whether release has run.
	 */
	public boolean isReleased() {
		return isDisposed();
	}

	public boolean ownsBitmap() {
		return ownsBitmap;
	}
}
