package com.lanretec.framework.ui.layout.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lanretec.framework.ui.layout.LayoutRect;

import java.util.HashMap;
import java.util.Map;

/**
 * The view that shows the display (AppContext). The first code drew the layers with OpenGL ES
 * (FramebufferTarget, FramebufferCanvas, GLTexture, MaskedLayer); that renderer is not rebuilt.
 * This view draws the current layers on the Canvas of onDraw through CanvasPainter, and passes
 * touch and key events to the display. The GL members here (checkError, uploadTexture,
 * drawTexture, openCanvas, cacheFramebuffer, ...) are stand-ins that keep the GL classes whole.
 */
public class GLView extends View {

	static String errorFormat = "GL error 0x%x: %s";

	int viewportWidth, viewportHeight;

	Map framebufferTargets = new HashMap();

	Map<String, GLTexture> textureCache = new HashMap<String, GLTexture>();

	final AppContext display;

	final CanvasPainter painter;

	GLView(Context context, AppContext display) {
		super(context);
		this.display = display;
		// The painter has size 0 until onSizeChanged.
		painter = new CanvasPainter(this, 0, 0);
		// Focusable in touch mode, so requestFocus in onAttachedToWindow succeeds and key events
		// reach this view.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		display.onFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The painter, the viewport and the display all follow the view's size.
		viewportWidth = painter.width = w;
		viewportHeight = painter.height = h;
		display.setSize(w, h);
	}

	/**
	 * Moves the animations on, then paints the display's root screen with all its layers.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (display.currentScreen == null)
			return;
		// The UI lock keeps events and image loading from changing the layers while they step and
		// paint.
		synchronized (display.imageLoader.getUiLock()) {
			boolean animating = display.stepAnimations();
			// The canvas is valid only during onDraw; it is cleared after so the painter holds
			// none between frames.
			painter.canvas = canvas;
			((ImageHost) display.currentScreen).paint(painter, LayoutRect.create(0, 0, getWidth(), getHeight()), false, 255, new boolean[1]);
			painter.canvas = null;
			// postInvalidateOnAnimation asks for the next frame while animations run, once per
			// display frame.
			if (animating)
				postInvalidateOnAnimation();
		}
	}

	/**
	 * Touch: 0 down, 1 move, 2 up, -1 cancel; a second finger adds its point, with 0 when it goes
	 * down and 1 while both move.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(0), y = (int) event.getY(0);
		// Only the first two pointers count; x2 and y2 are 0 with one finger.
		int x2 = event.getPointerCount() > 1 ? (int) event.getX(1) : 0, y2 = event.getPointerCount() > 1 ? (int) event.getY(1) : 0;
		synchronized (display.imageLoader.getUiLock()) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					display.handlePointer(0, x, y, -1, 0, 0);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					display.handlePointer(1, x, y, 0, x2, y2);
					break;
				case MotionEvent.ACTION_MOVE:
					// After the second finger lifts, moves carry -1 again; the lift itself sends
					// nothing.
					display.handlePointer(1, x, y, event.getPointerCount() > 1 ? 1 : -1, x2, y2);
					break;
				case MotionEvent.ACTION_UP:
					display.handlePointer(2, x, y, -1, 0, 0);
					break;
				case MotionEvent.ACTION_CANCEL:
					display.handlePointer(-1, x, y, -1, 0, 0);
					break;
			}
		}
		// Always consumed, so the rest of each gesture reaches this view.
		return true;
	}

	/**
	 * Keys: handleKeyEvent(0, key) on press and (2, key) on release; key is the typed character,
	 * 8 for delete, else minus the Android key code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the display does not take go to View's default handling.
		return handleKey(0, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKey(2, keyCode, event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * Characters that have no key (Hebrew or Arabic text from a soft keyboard) come as one event.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		String text = event.getCharacters();
		// Only text events (KEYCODE_UNKNOWN with characters) are handled; repeats of a real key go
		// to View.
		if (keyCode != KeyEvent.KEYCODE_UNKNOWN || text == null)
			return super.onKeyMultiple(keyCode, count, event);
		synchronized (display.imageLoader.getUiLock()) {
			for (int i = 0; i < text.length(); i++) {
				// Each character is sent as a press and then a release, like a typed key.
				display.handleKeyEvent(0, text.charAt(i));
				display.handleKeyEvent(2, text.charAt(i));
			}
		}
		return true;
	}

	private boolean handleKey(int type, int keyCode, KeyEvent event) {
		int c = event.getUnicodeChar();
		synchronized (display.imageLoader.getUiLock()) {
			// Delete gives 8 as its character is 0; 'a' gives 97; a key with no character, such as
			// DPAD_LEFT (21), gives -21.
			return display.handleKeyEvent(type, keyCode == KeyEvent.KEYCODE_DEL ? 8 : c != 0 ? c : -keyCode);
		}
	}

	/**
	 * Text typed on a soft keyboard comes in as key events.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		// BaseInputConnection with fullEditor false sends committed text as key events; text with
		// no keys arrives in onKeyMultiple.
		return new BaseInputConnection(this, false);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// true lets the soft keyboard open for this view.
		return true;
	}

	/**
	 * The pixels stay ARGB on the Canvas back end, which is the order Bitmap takes (GL wanted them
	 * as RGBA bytes).
	 */
	public static void convertBitmapData(int[] pixels, int width, int height, int textureWidth, int textureHeight) {
	}

	/**
	 * Hides the system bars over the view after delay ms.
	 */
	static void scheduleHide(final GLView view, long delay) {
		view.postDelayed(new Runnable() {
			public void run() {
				// LOW_PROFILE dims the status and navigation bars.
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}, delay);
	}

	public ImageLoader getImageLoader() {
		return display.imageLoader;
	}

	// --- GL stand-ins

	/** No GL calls are made, so there is no GL error to report. */
	static void checkError(String op, Object source) {
	}

	void queueEvent(Runnable r) {
		// Runs r later on the UI thread.
		post(r);
	}

	Painter openCanvas(RenderTarget target, boolean clear) {
		return target.getCanvas();
	}

	GLTexture cacheFramebuffer(FramebufferTarget target, String key) {
		// Replaces any texture cached under the same key.
		textureCache.put(key, target.texture);
		return target.texture;
	}

	void uploadTexture(GLTexture texture) {
	}

	void releaseTexture(GLTexture texture) {
		texture.release();
	}

	void drawTexture(int textureId, float[] transform, float sl, float st, float sr, float sb, float dl, float dt, float dr, float db, int alpha, int mode) {
	}
}
