package com.lanretec.framework.ui.layout.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.ImageCacheEntry;
import com.lanretec.framework.ui.impl.BitmapBuffer;
import com.lanretec.framework.ui.impl.OSUIManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Makes the textures and offscreen targets of the Canvas back end. An image spec is "name" or
 * "name,variant". A name in the UI's image cache (OSUIManager.getImageEntry: downloaded images,
 * under their cache keys) is read from there; else a name that starts with http:// or https:// is
 * a download still to come, and any other name is a file that ships with the app,
 * assets/images/NAME.png. The variant is an alpha 0..255 ("heart_off,0", "popup_right_gr_but,180")
 * or the name of a mask image, whose alpha cuts the image ("URL,map_mask").
 * A downloaded image that is not in the cache yet gives a placeholder texture, filled when the
 * image arrives (putImage, or load again).
 */
public class ImageLoader {

	final GLView view;

	final Object uiLock = new Object();

	// spec -> the texture, while an element shows it
	final Hashtable<String, WeakReference<MaskedBitmap>> textures = new Hashtable<String, WeakReference<MaskedBitmap>>();

	ImageLoader(GLView view) {
		this.view = view;
	}

	/**
	 * Whether CachedView may paint through offscreen targets. The Canvas back end paints every
	 * frame straight to the view.
	 */
	public static boolean isSupported() {
		return false;
	}

	public RenderTarget createTarget(int width, int height) {
		return new BitmapSurface(view, width, height);
	}

	/**
	 * The target must be a BitmapSurface. Clearing erases every pixel to colour 0, fully
	 * transparent, before anything is painted.
	 */
	public Painter beginPaint(RenderTarget target, boolean clear) {
		if (clear)
			((BitmapSurface) target).bitmap.eraseColor(0);
		return target.getCanvas();
	}

	public void endPaint() {
	}

	/**
	 * A texture found under this spec is returned as is unless it is still a placeholder. A
	 * placeholder is decoded again, so a download that has since reached the cache fills it in
	 * place. A missing bundled file returns null. A remote name not cached yet still gets a
	 * texture, with a null image.
	 */
	public Texture load(String spec, Object owner) {
		MaskedBitmap texture = find(spec);
		if (texture != null && !texture.isPlaceholder())
			return texture;
		// Only a comma after the first character splits the spec, so ",180" is taken whole as the
		// name.
		int comma = spec.indexOf(',');
		String name = comma > 0 ? spec.substring(0, comma) : spec;
		String variant = comma > 0 ? spec.substring(comma + 1) : null;
		// A variant of digits only is an alpha. Any other variant is the name of a mask image.
		boolean alpha = variant != null && variant.matches("[0-9]+");
		Bitmap image = decode(name);
		if (image == null && !isRemote(name)) {
			Logger.getInstance().log(2, "FW_UI", "Image not found: " + name);
			return null;
		}
		// The alpha is applied once, into a new ARGB copy. "popup_right_gr_but,180" draws the
		// image at 180/255, about 71% opacity, and "heart_off,0" gives a fully transparent copy.
		if (image != null && alpha) {
			Bitmap faded = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setAlpha(Integer.parseInt(variant));
			new Canvas(faded).drawBitmap(image, 0, 0, paint);
			image = faded;
		}
		// The mask is decoded only when the texture is first made. Reloading a placeholder keeps
		// the mask it already has.
		if (texture == null) {
			texture = new MaskedBitmap(view, null, variant != null && !alpha ? decode(variant) : null, null);
			textures.put(spec, new WeakReference<MaskedBitmap>(texture));
		}
		texture.image = image;
		// Every change of image clears composed, here and in putImage.
		texture.composed = null;
		return texture;
	}

	private MaskedBitmap find(String spec) {
		WeakReference<MaskedBitmap> ref = textures.get(spec);
		return ref != null ? ref.get() : null;
	}

	static boolean isRemote(String name) {
		return name.startsWith("http://") || name.startsWith("https://");
	}

	private Bitmap decode(String name) {
		OSUIManager cache = AppContext.getInstance().uiManager;
		ImageCacheEntry entry = cache != null ? cache.getImageEntry(name) : null;
		// The UI's image cache is asked first. Remote names and the empty name never fall back to
		// a file; any other name opens images/NAME.png.
		InputStream in = entry != null ? entry.openStream() : isRemote(name) || name.length() == 0 ? null : AppContext.getInstance().openFile("images/" + name + ".png");
		if (in == null)
			return null;
		try {
			// BitmapFactory returns null for data it cannot decode, and load then treats the image
			// as not found.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public Texture fromBitmap(Bitmap bitmap) {
		return new MaskedBitmap(view, bitmap, null, null);
	}

	/**
	 * The lock under which the UI thread draws and handles input, and the image worker checks and
	 * hands over images.
	 */
	public Object getUiLock() {
		return uiLock;
	}

	/**
	 * Fills the placeholder of an element with an image that the image worker made: id is its
	 * cache key, text the spec the element asked for. The frame holds a bitmap or ARGB pixels (GLView.convertBitmapData keeps
	 * them so on this back end).
	 */
	public void putImage(String id, String text, BitmapBuffer frame) {
		Bitmap bitmap = frame.getBitmap();
		// ARGB pixels come as an IntBuffer in the frame's tag. array() needs an array-backed
		// buffer.
		if (bitmap == null && frame.getTag() instanceof IntBuffer)
			bitmap = Bitmap.createBitmap(((IntBuffer) frame.getTag()).array(), frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		// A texture registered under the requested spec wins over one under the cache key. Without
		// a bitmap or a texture, nothing changes.
		MaskedBitmap texture = find(text != null && textures.containsKey(text) ? text : id);
		if (bitmap != null && texture != null) {
			texture.image = bitmap;
			texture.composed = null;
		}
	}
}
