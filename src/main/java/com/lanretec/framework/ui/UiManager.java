package com.lanretec.framework.ui;

import com.lanretec.framework.os.StreamPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The UI of the process: creates the screens' views, shows and removes items, and keeps the
 * image cache and the animation thread.
 */
public abstract class UiManager {
	/**
	 * 1 in the engine service, which shows no UI
	 */
	static int mode;

	/**
	 * Bytes held by the cached images' frames
	 */
	public int cacheBytes;

	/**
	 * Stores of the cached images' properties and data, with the same id for both records
	 */
	StreamPool indexStore;
	StreamPool dataStore;

	/**
	 * Animations waiting for their next frame; also the animation thread's lock
	 */
	Vector pendingQueue = new Vector();
	boolean threadRunning;
	/** True while the UI is shown */
	boolean running;

	/** Schedules the frames of a tween */
	FrameScheduler frameScheduler;

	/**
	 * One eighth of the maximum heap, capped at 16 MiB: a 64 MiB heap gives 8 MiB, a 256 MiB heap
	 * hits the cap of 16777216 bytes. The cap keeps the cast to int in range.
	 */
	private int cacheLimit = (int)Math.min(Runtime.getRuntime().maxMemory() / 8, 16 << 20);
	private int cacheMode;
	private int nextSlot;
	private final Vector activeSlots = new Vector();
	private final Hashtable animations = new Hashtable();
	private final Hashtable images = new Hashtable();
	private int nextStoreId;
	private final Vector items = new Vector();

	public static void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * One AnimationGroup per key, made when its first image registers and dropped when its last
	 * one leaves.
	 */
	static void registerAnimation(UiManager manager, String key, AnimatedSizedImage image) {
		AnimationGroup group = (AnimationGroup)manager.animations.get(key);
		if (group == null) {
			group = new AnimationGroup(key);
			manager.animations.put(key, group);
		}
		group.addItem(image);
	}

	static void unregisterAnimation(UiManager manager, String key, AnimatedSizedImage image) {
		AnimationGroup group = (AnimationGroup)manager.animations.get(key);
		if (group != null) {
			group.removeItem(image);
			if (group.items.isEmpty()) {
				manager.animations.remove(key);
			}
		}
	}

	static int getCacheLimit(UiManager manager) {
		return manager.cacheLimit;
	}

	/**
	 * Eviction goes down to three quarters of the limit, so it does not run on every add.
	 */
	static int getTrimTarget(UiManager manager) {
		// For the capped limit, 16777216 / 4 * 3 = 12582912 bytes.
		return manager.cacheLimit / 4 * 3;
	}

	/**
	 * Drops the frames of the least recently used images until the cache holds at most target
	 * bytes.
	 */
	static void evictUntil(UiManager manager, int target) {
		// Insertion sort by last use, oldest first; entries with equal times keep enumeration
		// order. Cost grows with the square of the image count.
		Vector sorted = new Vector();
		for (Enumeration e = manager.images.elements(); e.hasMoreElements();) {
			ImageCacheEntry entry = (ImageCacheEntry)e.nextElement();
			int i = 0;
			while (i < sorted.size() && ((ImageCacheEntry)sorted.elementAt(i)).getLastUsed() <= entry.getLastUsed()) {
				i++;
			}
			sorted.insertElementAt(entry, i);
		}
		// Stops once the total is at or under target; only decoded frames are dropped, the entries
		// stay in images.
		for (int i = 0; i < sorted.size() && manager.cacheBytes > target; ++i) {
			((ImageCacheEntry)sorted.elementAt(i)).clearFrames();
		}
	}

	/**
	 * Creates the view of a screen from a layout file
	 * 
	 * @param title the screen title
	 * @param layoutName the layout file
	 * @param host the screen handling the view's events
	 * @return the view, to be loaded with reloadLayout
	 */
	public abstract LayoutControl createLayout(String title, String layoutName, NamedControlHost host);

	public LayoutControl createView(String title, String layoutName, NamedControlHost host) {
		return createLayout(title, layoutName, host);
	}

	/**
	 * Puts a screen's view on the display.
	 */
	public abstract void showControl(BaseControl control);

	/**
	 * Takes a screen's view off the display.
	 */
	public abstract void hideControl(BaseControl control);

	/**
	 * Shows the view again after its layout was reloaded.
	 */
	public abstract void refreshLayout(LayoutControl control);

	/**
	 * Brings the application to the front.
	 */
	public abstract void activate();

	/**
	 * Decodes an image at the given size, reusing the given image's memory where it can.
	 */
	protected abstract CachedImage decodeImage(String name, CachedImage reuse, int width, int height);

	/**
	 * Shows an item on top of the others; shown again if it is there already.
	 */
	public void register(UiItem item) {
		// Removed first, so an item shown again moves to the top instead of being listed twice.
		items.removeElement(item);
		items.addElement(item);
		item.onShow();
	}

	public void removeItem(UiItem item) {
		// onHide only fires for an item that was in the list.
		if (items.removeElement(item)) {
			item.onHide();
		}
	}

	/**
	 * @return the item shown last, or null
	 */
	public UiItem getCurrentItem() {
		return items.isEmpty() ? null : (UiItem)items.lastElement();
	}

	public void setCacheMode(int cacheMode) {
		this.cacheMode = cacheMode;
	}

	public boolean isCacheEnabled() {
		// Any nonzero mode enables the cache.
		return cacheMode != 0;
	}

	int allocateSlot() {
		// Slot numbers are never reused; releasing a slot only deactivates it.
		return nextSlot++;
	}

	void releaseSlot(int slot) {
		deactivate(slot);
	}

	void activate(int slot) {
		// Vector.contains and removeElement compare with equals, so a new Integer matches the
		// stored one.
		Integer key = new Integer(slot);
		if (!activeSlots.contains(key)) {
			activeSlots.addElement(key);
		}
	}

	void deactivate(int slot) {
		activeSlots.removeElement(new Integer(slot));
	}

	int sizeOf(CachedImage image) {
		// Four bytes per pixel: a 100 x 50 image counts 20000 bytes.
		return image.getWidth() * image.getHeight() * 4;
	}

	CachedImage createCachedImage(String name, CachedImage reuse, ImageCacheEntry entry, int width, int height, int slot) {
		return decodeImage(name, reuse, width, height);
	}

	/**
	 * Both overloads only decode; the extra arguments are ignored.
	 */
	CachedImage createCachedImage(String name, Object unused, CachedImage reuse, ImageCacheEntry entry, Object unused2, int width, int height) {
		return decodeImage(name, reuse, width, height);
	}

	/**
	 * Opens the image stores and reads the index of the images they hold.
	 */
	protected void openStores(StreamPool index, StreamPool data) {
		indexStore = index;
		dataStore = data;
		Vector ids = index.getStreamIds();
		for (int i = 0; i < ids.size(); ++i) {
			int id = ((Integer)ids.elementAt(i)).intValue();
			try {
				InputStream in = index.getStream(id);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				// Reads the whole record; read returns -1 at the end.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				ImageCacheEntry entry = new ImageCacheEntry(this, out.toByteArray());
				// A record that parses without a key is left out of the cache but stays in the
				// store.
				if (entry.getKey() != null) {
					images.put(entry.getKey(), entry);
				}
			} catch (Exception e) {
				// A record that cannot be read or parsed is deleted from the index store.
				index.removeStream(id);
			}
			// Runs for failed records too, so a new id never reuses any id that was seen.
			nextStoreId = Math.max(nextStoreId, id + 1);
		}
	}

	/**
	 * @param key the cache key
	 * @return the cached image, or null
	 */
	public ImageCacheEntry getImage(String key) {
		return (ImageCacheEntry)images.get(key);
	}

	public boolean contains(String key) {
		return images.containsKey(key);
	}

	/**
	 * Stores image data under a cache key, replacing an image stored before under it.
	 */
	public ImageCacheEntry putImage(String key, InputStream data) {
		ImageCacheEntry old = getImage(key);
		if (old != null) {
			// The old entry is disposed before the new one takes its key.
			old.dispose();
		}
		// The index and data records share one id, taken from nextStoreId.
		ImageCacheEntry entry = new ImageCacheEntry(this, key, nextStoreId, nextStoreId, 0, 0, 0);
		nextStoreId++;
		entry.saveStream(data);
		images.put(key, entry);
		return entry;
	}

	/**
	 * Drops all decoded frames.
	 */
	public void freeMemory() {
		evictUntil(this, 0);
	}

	/**
	 * Starts the thread that decodes the animations' frames, and waits until it runs.
	 */
	protected void startAnimations() {
		running = true;
		// The thread is started while this lock is held, so a signal it sends under the same lock
		// cannot come before the wait begins.
		synchronized (pendingQueue) {
			new Thread(new AnimationThread(this), "AnimationThread").start();
			while (!threadRunning) {
				try {
					pendingQueue.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait; the method then returns without knowing that the
					// thread runs.
					break;
				}
			}
		}
	}

	protected void stopAnimations() {
		running = false;
		synchronized (pendingQueue) {
			// Flag, queue and notify change under one lock, so a waiting animation thread wakes to
			// an empty queue and a cleared flag.
			threadRunning = false;
			pendingQueue.removeAllElements();
			pendingQueue.notify();
		}
	}

	protected void setRunning(boolean running) {
		this.running = running;
	}
}
