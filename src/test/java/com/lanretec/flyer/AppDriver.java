package com.lanretec.flyer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.ui.impl.OSUIProcess;
import com.lanretec.framework.ui.layout.ComponentBase;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutElement;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.impl.AppContext;
import com.lanretec.stubs.PushService;
import com.lanretec.stubs.ShopServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as its user does, for the job tests: the shop server and push stand-ins on
 * loopback with the settings pointed at them, the launch from OSUIProcess, taps on the items of
 * the drawn view and typed keys, and the picture of the screen.
 */
public class AppDriver {

	/** The Facebook stand-in's user, and the admin the server makes of it */
	public static final String FB_USER = "100000000000001", ADMIN_ID = "adm" + FB_USER;

	public final PushService push;
	public final ShopServer server;
	ActivityController<OSUIProcess> launched;

	public AppDriver() throws Exception {
		// a device's shared storage is there (the app keeps its temporary images under it)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port. The server sends its pushes through this
		// service.
		push = PushService.start(0);
		server = ShopServer.start(0, push);
		// Set before launch, so the app reaches the servers on loopback.
		AppConfig.setDefault("SERVER_URL", server.getBaseUrl());
		AppConfig.setDefault("PUSH_SERVER", "127.0.0.1:" + push.getPort());
	}

	/** Starts the app as the launcher does: settings first, then the activity created, started and resumed */
	public AppSell launch(String appType, String appId, String adminId) {
		return launch(appType, appId, adminId, null);
	}

	/** Starts the app as launch does, the activity started by this intent (a deep link, a tapped notification) */
	public AppSell launch(String appType, String appId, String adminId, android.content.Intent intent) {
		// A null app or admin id clears the setting, as for a first install.
		AppConfig.setDefault("APP_TYPE", appType);
		AppConfig.setDefault("APP_ID", appId);
		AppConfig.setDefault("ADMIN_ID", adminId);
		// read once per process (APP_TYPE, the first context); the tests share one process
		AppRepository.adminMode = "admin".equals(appType);
		try {
			// Points AppContextHolder, which Localizer also reads, at the Robolectric application,
			// which Robolectric makes anew for each test.
			java.lang.reflect.Field context = com.lanretec.framework.os.impl.AppContextHolder.class.getDeclaredField("appContext");
			context.setAccessible(true);
			context.set(null, org.robolectric.RuntimeEnvironment.getApplication());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		launched = RunApp.launch(intent);
		// Runs the startup work posted to the main looper before the app is returned.
		idle();
		return AppSell.getInstance();
	}

	public void close() {
		if (launched != null) {
			// Closes the activity in the reverse order of its start.
			launched.pause().stop().destroy();
		}
		// These defaults were set by the constructor and launch, so none carries over to the next
		// test.
		for (String key : new String[] { "APP_TYPE", "APP_ID", "ADMIN_ID", "SERVER_URL", "PUSH_SERVER" }) {
			AppConfig.setDefault(key, null);
		}
		// what the app wrote stays in its store: the next test starts as a new install
		AppConfig.clear();
		AppConfig.save();
		server.stop();
		push.stop();
	}

	/** Posts a command to the server stand-in as another device would, and checks it succeeded */
	public String post(String command, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + command).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws here on an HTTP error status, so the test fails before the
		// status check.
		String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The answer is the message, so a failure shows what the server said.
		assertTrue(answer, answer.contains("\"status\":0"));
		return answer;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper and draws frames, as the screen does, until done holds or ms pass. The
	 * app's timers and the stand-ins run on threads of their own, in real time, and post back to the
	 * main looper; animations step with the frames.
	 */
	public static boolean runUntil(long ms, BooleanSupplier done) throws InterruptedException {
		// Wall-clock time, because the worker threads and servers run in real time. Returns false
		// on timeout, and callers assert after.
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			// A frame is drawn on each pass so that animations keep stepping.
			draw();
			if (done.getAsBoolean()) {
				return true;
			}
			// Gives the other threads time to post back before the next idle.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public static int screenOf(AppSell app) {
		// -1 when no screen is current.
		return app.getCurrentScreen() != null ? app.getCurrentScreen().getState() : -1;
	}

	/** The visible item with this id on the topmost layer that has one, or null */
	public static LayoutItem find(String id) {
		ComponentBase layers = GestureDisplay.instance().getCurrentScreen();
		// Searches from the topmost layer down, so an item on a popup wins over one beneath it.
		for (int i = layers.getChildCount() - 1; i >= 0; i--) {
			LayoutElement layer = layers.getChild(i);
			if (layer.layoutItem instanceof LayoutContainerItem && layer.layoutItem.isVisible()) {
				LayoutItem item = ((LayoutContainerItem) layer.layoutItem).findItem(id);
				if (item != null && item.isVisible()) {
					return item;
				}
			}
		}
		return null;
	}

	/** Taps the middle of the item with this id, as a finger on the view would */
	public static void tap(String id) {
		LayoutItem item = find(id);
		assertTrue("no item " + id + " shown", item != null);
		// Integer halves: a 41-pixel-wide item is tapped 20 pixels in.
		tapAt(item.getAbsoluteX() + item.getWidth() / 2, item.getAbsoluteY() + item.getHeight() / 2);
	}

	/** Taps the middle of row index of the list */
	public static void tapRow(LayoutItem list, int index) {
		// The list must be a LayoutListExItem. An index past its rows throws.
		LayoutItem row = (LayoutItem) ((LayoutListExItem) list).selectionItems[index];
		tapAt(row.getAbsoluteX() + row.getWidth() / 2, row.getAbsoluteY() + row.getHeight() / 2);
	}

	/** The web view the app shows over its web dialog (AppConfig.loadUrl), or null */
	public android.webkit.WebView webView() {
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
		// Breadth first from the decor view, returning the first WebView found.
		views.add(launched.get().getWindow().getDecorView());
		while (!views.isEmpty()) {
			android.view.View v = views.poll();
			if (v instanceof android.webkit.WebView) {
				return (android.webkit.WebView) v;
			}
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				views.add(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
		return null;
	}

	/**
	 * Loads the page the web view was given as the web view does (under Robolectric it loads
	 * nothing): the page is fetched, and the app's client hears it started and finished.
	 */
	public String webPage() throws Exception {
		android.webkit.WebView web = webView();
		String url = shadowOf(web).getLastLoadedUrl();
		// Started, then the fetch, then finished, in the order a web view reports them.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		idle();
		return html;
	}

	/**
	 * Submits the page's form or link with this id as the web view does: the request goes to the
	 * server, and the address that its answer redirects to, which the web view can't load, goes to
	 * the app's client (shouldOverrideUrlLoading).
	 */
	public void webSubmit(String html, String id) throws Exception {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"" + id + "\"[^>]*(?:href|action)=\"([^\"]*)\"").matcher(html);
		assertTrue("no " + id + " on the page", m.find());
		// The href comes from HTML, so "&amp;" is turned back into '&'.
		HttpURLConnection http = (HttpURLConnection) new URL(m.group(1).replace("&amp;", "&")).openConnection();
		// With redirects not followed, the Location header stays readable.
		http.setInstanceFollowRedirects(false);
		http.setRequestMethod("POST");
		// Reading a header sends the request.
		String location = http.getHeaderField("Location");
		android.webkit.WebView web = webView();
		// The app must take the address, by returning true.
		assertTrue("the app takes " + location, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		idle();
	}

	public static void tapAt(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap rather than a drag.
		AppContext.getInstance().view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		AppContext.getInstance().view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Types the text into the focused edit, key by key */
	public static void type(String text) {
		// getEvents returns null for text this key map cannot type.
		KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (KeyEvent event : keys.getEvents(text.toCharArray())) {
			AppContext.getInstance().view.dispatchKeyEvent(event);
		}
		idle();
	}

	/** The display as the activity's content view draws it */
	public static Bitmap draw() {
		return RunApp.draw();
	}

	/** Pixels in the rectangle within 24 of rgb in each channel */
	public static int pixels(Bitmap b, int left, int top, int right, int bottom, int rgb) {
		int n = 0;
		// Clamped to the bitmap. right and bottom are exclusive.
		for (int y = Math.max(0, top); y < Math.min(bottom, b.getHeight()); y++) {
			for (int x = Math.max(0, left); x < Math.min(right, b.getWidth()); x++) {
				int c = b.getPixel(x, y);
				// Alpha is ignored. For 0x3366CC, red matches 28..74, since 0x33 is 51 and the
				// difference must stay under 24.
				if (Math.abs(Color.red(c) - (rgb >> 16 & 255)) < 24 && Math.abs(Color.green(c) - (rgb >> 8 & 255)) < 24 && Math.abs(Color.blue(c) - (rgb & 255)) < 24) {
					n++;
				}
			}
		}
		return n;
	}
}
