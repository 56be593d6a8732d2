package com.lanretec.framework.ui.layout.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanretec.framework.ui.impl.OSUIManager;
import com.lanretec.framework.ui.layout.ComponentBase;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutImage;
import com.lanretec.framework.ui.layout.LayoutFontHolder;
import com.lanretec.framework.ui.layout.LayoutRect;

import java.util.Hashtable;

/**
 * The display of the app: the layers of the current screen, drawn by a GLView, with native views
 * (ads, video) placed over it in rootView. The launcher activity makes one with its UI manager and
 * sets rootView as its content view. Layouts are read from assets/layout, images from assets/images
 * (ImageLoader) and fonts from assets/fonts/FACE.ttf.
 */
public class AppContext extends GestureDisplay {

	public static boolean debugDraw, debugOverlay;

	private static final String[] layoutFolders = { "layout" };

	public final ImageLoader imageLoader;

	public final ViewGroup rootView;

	public final GLView view;

	public OSUIManager uiManager;

	final Context context;

	final Hashtable fonts = new Hashtable();

	/**
	 * The view is made before the image loader, which takes it, and before the root view it is
	 * added to. instance is set last, after the root screen exists.
	 */
	public AppContext(Context context, OSUIManager uiManager) {
		this.context = context;
		this.uiManager = uiManager;
		view = new GLView(context, this);
		imageLoader = new ImageLoader(view);
		// uiManager may be null; then no renderer is set on it.
		if (uiManager != null)
			uiManager.setRenderer(view);
		rootView = new FrameLayout(context);
		// The GL view is added first and fills the root; FrameLayout draws later children on top,
		// so native views lie over the display.
		rootView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The root screen holds the layers; any change under it redraws the view.
		currentScreen = new CachedView() {
			// postInvalidate may be called from any thread, so changes made off the UI thread also
			// redraw.
			public void invalidate() {
				super.invalidate();
				view.postInvalidate();
			}
		};
		instance = this;
	}

	public static AppContext getInstance() {
		return (AppContext) instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Places a native view over the display at x, y (pixels of the display) with size w by h.
	 */
	public void layoutView(View v, boolean visible, int x, int y, int w, int h) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		// Top-left gravity makes the margins count from the top-left corner of the root view.
		params.setMargins(x, y, 0, 0);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// The first call adds the view; later calls only move or resize it, so a view can be
		// placed again each layout.
		if (v.getParent() == null)
			rootView.addView(v, params);
		else
			rootView.updateViewLayout(v, params);
		// GONE hides the view without removing it; a later call can show it again.
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public ComponentBase createScreen(String id) {
		CachedView screen = new CachedView();
		screen.setName(id);
		return screen;
	}

	/**
	 * The debug menu (toggleMenu) shows the frames of the elements while it is open.
	 */
	@Override
	protected void onMenuToggled(LayoutRect bounds) {
		// Both debug flags follow menuOpen.
		debugDraw = debugOverlay = menuOpen;
		view.postInvalidate();
	}

	/**
	 * A leaf element; uri is the image spec it shows, or null for none yet.
	 */
	@Override
	public LayoutImage loadImage(String uri) {
		ImageElement element = new ImageElement();
		// A null uri gives an element with no image yet; it can be loaded later.
		if (uri != null)
			element.loadImage(uri, false);
		return element;
	}

	/**
	 * The font face uri: assets/fonts/URI.ttf, else the system font of that family name.
	 */
	@Override
	public LayoutFontHolder loadFont(String uri) {
		// Each face is made once per uri. A missing asset makes createFromAsset throw, and the
		// system family is used and cached, so the asset is not tried again.
		LayoutFontHolder font = (LayoutFontHolder) fonts.get(uri);
		if (font == null) {
			Typeface typeface;
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + uri + ".ttf");
			} catch (RuntimeException e) {
				// An unknown family name gives the system default typeface.
				typeface = Typeface.create(uri, Typeface.NORMAL);
			}
			font = new LayoutFontHolder(typeface);
			fonts.put(uri, font);
		}
		return font;
	}

	@Override
	public int getWidth() {
		// 0 until the view has been laid out.
		return view.getWidth();
	}

	@Override
	public int getHeight() {
		return view.getHeight();
	}

	@Override
	public LayoutRect createScreenBounds() {
		return LayoutRect.create(0, 0, getWidth(), getHeight());
	}

	/**
	 * The folders under assets that layouts are looked up in, in order. The same array every time:
	 * LayoutControl reloads its layout when it changes.
	 */
	@Override
	public String[] getLayoutFolders() {
		// Callers must not change the array, since the same one is returned every time.
		return layoutFolders;
	}

	@Override
	public int getItemCount() {
		return currentScreen.getChildCount();
	}

	@Override
	public void onDispose() {
		// Releases the caches of all CachedView screens, not only this display's.
		CachedView.releaseAllCaches();
	}
}
