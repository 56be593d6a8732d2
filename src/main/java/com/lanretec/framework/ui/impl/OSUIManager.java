package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.RecordStore;
import com.lanretec.framework.ui.BaseControl;
import com.lanretec.framework.ui.CachedImage;
import com.lanretec.framework.ui.ImageCacheEntry;
import com.lanretec.framework.ui.LayoutControl;
import com.lanretec.framework.ui.NamedControlHost;
import com.lanretec.framework.ui.UiApplication;
import com.lanretec.framework.ui.UiElement;
import com.lanretec.framework.ui.UiItem;
import com.lanretec.framework.ui.UiManager;
import com.lanretec.framework.ui.layout.ComponentBase;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.impl.GLView;
import com.lanretec.framework.ui.layout.impl.ImageElement;

import java.io.InputStream;
import java.util.Vector;

/**
 * The Android UI manager: screens' views on the layout display, native dialogs on the current
 * activity, images rendered by the image worker, and the back, help and menu commands.
 */
public class OSUIManager extends UiManager {

	final Object queueLock = new Object();
	final Object renderLock = new Object();
	boolean workerRunning;
	/** ImageTasks waiting for the image worker */
	final Vector imageQueue = new Vector();
	/** The display's renderer, set by the display */
	GLView renderer;

	/** Handles the display's back, help and menu commands */
	InputHandler commandHandler;

	/** The screen view on the display */
	private ComponentBase shownScreen;

	/**
	 * Order matters: the stores open first, then the image worker starts and is awaited, then the
	 * animations start.
	 */
	void initialize() {
		commandHandler = new MenuKeyListener(this);
		openStores(new RecordStore("IMAGE_INDEX", 2), new RecordStore("IMAGE_DATA", 2));
		// Set before the thread starts, so the worker sees it true from its first check.
		workerRunning = true;
		// The thread starts inside the lock, so its notify on queueLock cannot come before this
		// wait; otherwise initialize could wait forever. An interrupt ends the wait and
		// initialization goes on.
		synchronized (queueLock) {
			new Thread(new ImageWorker(this), "ImageWorker").start();
			try {
				queueLock.wait();
			} catch (InterruptedException e) {
			}
		}
		startAnimations();
	}

	void onPause() {
		setRunning(false);
	}

	public void onResume() {
		setRunning(true);
	}

	void destroy() {
		synchronized (queueLock) {
			// Cleared under the lock and notified, so a worker waiting on queueLock wakes and sees
			// that it must stop.
			workerRunning = false;
			queueLock.notify();
		}
		stopAnimations();
	}

	/**
	 * @return the handler of the display's back, help and menu commands, for the display's root
	 */
	public InputHandler getCommandHandler() {
		return commandHandler;
	}

	public void setRenderer(GLView renderer) {
		this.renderer = renderer;
	}

	public Activity getActivity() {
		return OSUIApplication.getCurrentActivity();
	}

	public void setTitle(String title) {
		Activity activity = getActivity();
		// A null title leaves the activity's current title.
		if (activity != null && title != null) {
			activity.setTitle(title);
		}
	}

	@Override
	public LayoutControl createLayout(String title, String layoutName, NamedControlHost host) {
		return new ManagedView(title, layoutName, host, this);
	}

	@Override
	public void showControl(BaseControl control) {
		GestureDisplay display = GestureDisplay.instance();
		// Only layout controls have a view to show; other controls are ignored.
		if (display != null && control instanceof LayoutControl) {
			LayoutContainerItem root = ((LayoutControl)control).getLayoutRoot();
			if (root != null) {
				// The previous screen view is removed first, so the display holds at most one
				// screen view from this manager.
				hideScreen();
				shownScreen = root.getComponent();
				display.showScreen(shownScreen, true);
			}
		}
	}

	@Override
	public void hideControl(BaseControl control) {
		// Hides only when this control's view is the one shown; hiding another control leaves the
		// shown screen in place.
		if (control instanceof LayoutControl && ((LayoutControl)control).getLayoutRoot() != null
				&& ((LayoutControl)control).getLayoutRoot().getComponent() == shownScreen) {
			hideScreen();
		}
	}

	private void hideScreen() {
		GestureDisplay display = GestureDisplay.instance();
		if (display != null && shownScreen != null) {
			display.getCurrentScreen().removeItem(shownScreen);
			display.getCurrentScreen().invalidate();
		}
		// Cleared even without a display, so a later hide does nothing.
		shownScreen = null;
	}

	@Override
	public void refreshLayout(LayoutControl control) {
		UiApplication app = UiApplication.getApplication();
		// Only the current screen's control is shown again; other controls get the new layout the
		// next time they are shown.
		if (app != null && app.getCurrentScreen() != null && app.getCurrentScreen().getControl() == control) {
			showControl(control);
		}
	}

	@Override
	public void activate() {
		Context context = AppContextHolder.getContext();
		ComponentName component = OSUIApplication.getLaunchComponent();
		if (context != null && component != null) {
			Intent intent = new Intent();
			intent.setComponent(component);
			// REORDER_TO_FRONT brings an existing launch activity forward instead of stacking
			// another one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		}
	}

	/**
	 * Back closes the current item, else goes back to the previous screen.
	 * 
	 * @return false when there was nothing to go back to
	 */
	boolean handleBack() {
		UiItem item = getCurrentItem();
		if (item != null) {
			// The back press counts as handled even if the item refuses to close.
			item.tryClose();
			return true;
		}
		UiApplication app = UiApplication.getApplication();
		return app != null && app.goBack();
	}

	/**
	 * Hands a key request (64 = help) to the current screen.
	 */
	boolean handleRequest(int code) {
		BaseControl control = getCurrentControl();
		return control != null && control.getHost().onKeyPress(code, 0);
	}

	/**
	 * Hands a menu bar action to the current screen.
	 */
	void onMenuAction(int action) {
		BaseControl control = getCurrentControl();
		if (control != null) {
			control.sendEvent(action);
		}
	}

	private BaseControl getCurrentControl() {
		UiApplication app = UiApplication.getApplication();
		UiElement screen = app != null ? app.getCurrentScreen() : null;
		return screen != null ? screen.getControl() : null;
	}

	public ImageCacheEntry getImageEntry(String key) {
		return getImage(key);
	}

	/**
	 * Has the image worker render the element's image again from the cache.
	 */
	public void reloadImage(String name, ImageElement element, String key) {
		// Looked up by name; nothing is queued when the name has no cache entry.
		ImageCacheEntry entry = getImageEntry(name);
		if (entry != null) {
			synchronized (queueLock) {
				// Queued under queueLock, and the notify wakes a worker waiting for tasks.
				imageQueue.addElement(new ImageTask(entry, element, key));
				queueLock.notify();
			}
		}
	}

	/**
	 * Decodes a cached image's data at the given size.
	 * 
	 * @return the image, or null when it cannot be read
	 */
	BitmapBuffer createBitmapBuffer(ImageCacheEntry entry, int width, int height, int sampleSize) {
		InputStream in = entry.openStream();
		if (in == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at 1/sampleSize of each side, e.g. a 1600×1200 image with 4 decodes at 400×300;
		// scale then resizes it to width × height.
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		// The stream is closed even when decoding failed; a failing close is ignored because the
		// bitmap is already decoded.
		try {
			in.close();
		} catch (Exception e) {
		}
		return bitmap == null ? null : new BitmapBuffer(scale(bitmap, width, height), true);
	}

	@Override
	protected CachedImage decodeImage(String name, CachedImage reuse, int width, int height) {
		try {
			InputStream in = AppContextHolder.getContext().getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap == null ? null : new BitmapBuffer(scale(bitmap, width, height), true);
		} catch (Exception e) {
			Logger.getInstance().log(2, "FW_UI", e);
			return null;
		}
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		// Resizes only when both sizes are positive and differ, e.g. 400×300 asked for 200×150 is
		// scaled, while 0×0 keeps the decoded size.
		if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * No ad service: there is no ad to show.
	 */
	public boolean getAdSize(int[] size) {
		// The size array is left untouched.
		return false;
	}

	public View createAdView() {
		return new View(AppContextHolder.getContext());
	}
}
