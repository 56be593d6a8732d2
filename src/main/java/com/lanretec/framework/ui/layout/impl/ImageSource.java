/*
 * Wraps one image stream for a format-specific decoder, which holds the stream, an optional bitmap
 * and an optional worker thread. releaseResources stops the worker and frees the bitmap while
 * keeping the stream open; release also closes the stream.
 */
package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.util.NamedThread;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for image data that is not handled by BitmapFactory, bound to the owning ImageElement.
 */
public abstract class ImageSource {
	Bitmap bitmap;
	Runnable pending;
	InputStream stream;
	NamedThread worker;
	boolean cancelled;
	int handle, frameIndex;
	final ImageElement owner;

	public ImageSource(ImageElement parent, InputStream in) {
		owner = parent;
		stream = in;
		frameIndex = -1;
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void decode() throws Exception;

	public void release() {
		releaseResources();
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException ignored) {
			}
		}
	}

	protected void releaseResources() {
		pending = null;
		if(worker != null) {
			// Sets the cancel flag, then blocks in join until the worker thread ends.
			cancelled = true;
			try {
				worker.join();
			} catch(Exception e) {
				Logger.getInstance().log(e);
			}
			worker = null;
		}
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
