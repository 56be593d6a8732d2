package com.lanretec.framework.os.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanretec.framework.ui.impl.MediaUiProvider;
import com.lanretec.framework.ui.impl.NotificationHandlerImpl;
import com.lanretec.framework.ui.impl.OSUIApplication;
import com.lanretec.framework.util.PersistentStore;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * The app's settings, device facts, main-thread posting, resource ids by name, intents and the web
 * view.
 *
 * Settings: a value written by the app (set/put, kept by save() in the record store SETTINGS_STORE)
 * wins over the bundled value from the asset file SETTINGS_FILE (Java properties, key=value).
 * setDefault replaces a bundled value in memory, so a test or the run command can point a setting
 * such as SERVER_URL elsewhere before the app starts. clear() removes only the written values.
 * Booleans are stored as "1"/"0"; getBoolean also takes "true".
 */
public class AppConfig {

	public static final String SETTINGS_FILE = "settings.properties";

	public static final String SETTINGS_STORE = "SETTINGS";

	public static final String ASSET_URI_PREFIX = "file:///android_asset/";

	/** The value getPlatform() and its other names give; 11 is the iPhone, which this is not. */
	static final int PLATFORM_ANDROID = 2;

	/**
	 * The device permissions by the app's numbers: 0 camera, 1 microphone, 2 location, 3 push
	 * notifications, 4 photos; each is asked at run time from the platform level beside it.
	 */
	static final String[] PERMISSIONS = { "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
		"android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_IMAGES" };
	/**
	 * Same order as PERMISSIONS: the platform level from which each is asked at run time. Below
	 * it, checkPermission reports granted.
	 */
	static final int[] PERMISSION_LEVELS = { 23, 23, 23, 33, 33 };

	/** The request code of the activity NativeServices.pickImage starts. */
	static final int REQUEST_PICK_IMAGE = 7001;

	/** The values bundled in SETTINGS_FILE, read once the app context is there. */
	private static Properties defaults;

	/** Values set by setDefault, which take the place of the bundled ones. */
	private static final Properties overrides = new Properties();

	private static PersistentStore store;

	private static Handler mainHandler;

	private static WebView webView;

	private static int[] webViewBounds;

	// ---- settings

	/**
	 * Synchronized on the bundled values, not on the class, since the logger reads them while it is
	 * made.
	 */
	private static Properties defaults() {
		synchronized (overrides) {
			Context context = AppContextHolder.getContext();
			// Until the app context exists, an empty set is returned and the file is tried again
			// on the next call.
			if (defaults == null && context != null) {
				defaults = new Properties();
				try {
					// If the read fails, defaults stays a non-null set, so the file is not read
					// again.
					InputStream in = context.getAssets().open(SETTINGS_FILE);
					defaults.load(in);
					in.close();
				} catch (Exception ex) {
					// no bundled settings: every setting starts unset
				}
			}
			return defaults != null ? defaults : new Properties();
		}
	}

	/**
	 * Made and loaded on first use.
	 */
	private static synchronized PersistentStore store() {
		if (store == null) {
			store = new PersistentStore();
			store.load(SETTINGS_STORE);
		}
		return store;
	}

	/**
	 * Sets a setting's bundled value for this run (null: back to the file's value).
	 */
	public static void setDefault(String key, String value) {
		if (value == null) {
			overrides.remove(key);
		} else {
			overrides.setProperty(key, value);
		}
	}

	/**
	 * @return the bundled value (or the one setDefault gave), never one written by the app
	 */
	public static String getProperty(String key) {
		// setDefault values win over the file and are checked on every call.
		String value = overrides.getProperty(key);
		return value != null ? value : defaults().getProperty(key);
	}

	/**
	 * @return the written value, else the bundled one, else null
	 */
	public static synchronized String get(String key) {
		// The bundled value is asked for only when nothing was written.
		String value = store().getString(key, null);
		return value != null ? value : getProperty(key);
	}

	public static String get(String key, String defaultValue) {
		String value = get(key);
		return value != null ? value : defaultValue;
	}

	public static String getString(String key, String defaultValue) {
		return get(key, defaultValue);
	}

	public static boolean get(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		// Only "1" or any case of "true" is true. Any other written value, e.g. "yes", is false
		// rather than the default.
		return value != null ? value.equals("1") || value.equalsIgnoreCase("true") : defaultValue;
	}

	public static int get(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		try {
			// A missing key (null) or unparsable text such as "12a" gives the default; surrounding
			// spaces are trimmed, so " 12 " gives 12.
			return Integer.parseInt(get(key).trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static long get(String key, long defaultValue) {
		try {
			// Same rules as getInt: missing or unparsable text gives the default.
			return Long.parseLong(get(key).trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * A null value removes the written value.
	 */
	public static synchronized void setString(String key, String value) {
		if (value == null) {
			store().remove(key);
		} else {
			// Kept only in memory until save().
			store().setString(key, value);
		}
	}

	public static void putString(String key, String value) {
		setString(key, value);
	}

	public static void put(String key, String value) {
		setString(key, value);
	}

	public static void setBoolean(String key, boolean value) {
		setString(key, value ? "1" : "0");
	}

	public static void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public static void put(String key, boolean value) {
		setBoolean(key, value);
	}

	public static void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	public static void put(String key, long value) {
		setString(key, String.valueOf(value));
	}

	public static synchronized void remove(String key) {
		store().remove(key);
	}

	/**
	 * Removes every written value; the bundled ones stay.
	 */
	public static synchronized void clear() {
		// Keys are copied first, so removing them does not disturb the enumeration. Nothing is
		// saved until save().
		Vector keys = new Vector();
		for (Enumeration e = store().keys(); e.hasMoreElements();) {
			keys.addElement(e.nextElement());
		}
		for (Enumeration e = keys.elements(); e.hasMoreElements();) {
			store().remove((String) e.nextElement());
		}
	}

	public static synchronized boolean save() {
		return store().save();
	}

	/**
	 * Reads the written values again from the store, which the other process may have changed.
	 */
	public static synchronized void reload() {
		store().load(SETTINGS_STORE);
	}

	// ---- threading: everything posted runs on the main thread

	public static synchronized void post(Runnable task) {
		// Made on first use on the main looper. Handler.post always queues, so even a main-thread
		// caller runs the task later.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(task);
	}

	/**
	 * Same as post: the task never runs on the caller's thread directly.
	 */
	public static void runLater(Runnable task) {
		post(task);
	}

	public static void execute(Runnable task) {
		post(task);
	}

	// ---- resources by name

	/** -1 when the app has no resource of that name and type */
	private static int getIdentifier(String name, String type) {
		Context context = AppContextHolder.getContext();
		// Needs the app context to be set.
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// Android gives 0 for an unknown name, which is mapped to -1 here.
		return id != 0 ? id : -1;
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getStyleId(String name) {
		return getIdentifier(name, "style");
	}

	public static boolean isRightToLeft() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Dialog views are adjusted for right-to-left languages.
	 */
	public static boolean isViewAdjustmentEnabled() {
		return isRightToLeft();
	}

	public static void adjustViews(ViewGroup group) {
		group.setLayoutDirection(isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}

	public static int getDpi() {
		return AppContextHolder.getContext().getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * @return whether the app's UI is running, so posted UI work has a screen to act on
	 */
	public static boolean isEnabled() {
		return OSUIApplication.getCurrentActivity() != null;
	}

	// ---- device and build

	private static PackageInfo getPackageInfo() {
		try {
			Context context = AppContextHolder.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception ex) {
			// Null when the package info can't be read; getVersion and getBuild then return null.
			return null;
		}
	}

	public static String getAppName() {
		Context context = AppContextHolder.getContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getVersion() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionName : null;
	}

	public static String getBuild() {
		PackageInfo info = getPackageInfo();
		return info != null ? String.valueOf(info.versionCode) : null;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getPlatformName() {
		return "Android";
	}

	public static int getPlatformVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getPlatform() {
		return PLATFORM_ANDROID;
	}

	public static int getPlatformType() {
		return PLATFORM_ANDROID;
	}

	public static int getPlatformId() {
		return PLATFORM_ANDROID;
	}

	public static boolean isDebug() {
		Context context = AppContextHolder.getContext();
		// False before the app context is set.
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebugEnabled() {
		return isDebug();
	}

	public static double round(double value, int precision) {
		// round(2.345, 2) gives 2.35. valueOf takes the double's shortest decimal text, so half-up
		// applies to 2.345 as written, not to its binary value.
		return BigDecimal.valueOf(value).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// ---- intents

	private static void startActivity(Intent intent) {
		// NEW_TASK is needed because the app context, not an activity, starts it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			AppContextHolder.getContext().startActivity(intent);
		} catch (Exception ex) {
			Logger.getInstance().writeLog(1, "FW_OS", ex);
		}
	}

	public static void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Type 4 is an e-mail to the address, with the subject and body given; no other type is used.
	 */
	public static void sendMessage(int type, String to, String subject, String body, Object extra1, Object extra2) {
		if (type == 4) {
			// The address is percent-encoded, so "@" becomes "%40" inside the mailto URI.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(intent);
		} else {
			Logger.getInstance().writeMessage(1, "FW_OS", "sendMessage: unknown type " + type);
		}
	}

	public static void launch(int type, String to, String subject, String body, Object extra1, Object extra2) {
		sendMessage(type, to, subject, body, extra1, extra2);
	}

	public static void dial(String number, int flags) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * @return 1 when the device permission is granted, otherwise 0
	 */
	public static int checkPermission(int permission) {
		Context context = AppContextHolder.getContext();
		// Numbers out of range get no name and count as granted. The || short-circuit keeps
		// PERMISSION_LEVELS from being indexed with them.
		String name = permission >= 0 && permission < PERMISSIONS.length ? PERMISSIONS[permission] : null;
		if (name == null || Build.VERSION.SDK_INT < PERMISSION_LEVELS[permission]) {
			// not a runtime permission on this platform level
			return 1;
		}
		return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
	}

	/**
	 * A path starting with '/' names a page shipped in the app's assets.
	 */
	public static String resolvePath(String path) {
		return ASSET_URI_PREFIX + path.substring(1);
	}

	public static void requestFacebookPermissions(String appId, Vector readPermissions, Vector writePermissions, AuthListener listener) {
		SocialLogin.login(appId, readPermissions, writePermissions, listener);
	}

	// ---- activity results and notifications passed on by the activity

	public static void onActivityResult(Intent intent, int requestCode) {
		// Other request codes are ignored.
		if (requestCode == REQUEST_PICK_IMAGE) {
			NativeServices.onImagePicked(intent);
		}
	}

	public static void onLateActivityResult(Intent intent, int requestCode) {
		onActivityResult(intent, requestCode);
	}

	/**
	 * An opened notification: its data goes to the notification handler.
	 */
	public static void onNotification(Intent intent, int requestCode) {
		// Intents without the callback extra are ignored. MediaUiProvider's instance must be a
		// NotificationHandlerImpl here.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("com.lanretec.notificationCallback")) {
			((NotificationHandlerImpl) MediaUiProvider.getInstance()).postNotificationCallback(intent.getExtras().getString("com.lanretec.notificationCallback"));
		}
	}

	// ---- the web view, laid over the current activity

	public static void loadUrl(final String url, final InputDisplay display) {
		// Posted because the WebView must be made and used on the main thread.
		post(new Runnable() {
			@Override
			public void run() {
				// Any earlier web view is removed first, so at most one exists.
				closeWebViewNow();
				Activity activity = OSUIApplication.getCurrentActivity();
				if (activity == null) {
					// With no activity on screen, the load fails at once through onPageError.
					display.onPageError(url);
					return;
				}
				webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
						// Returning true stops the WebView from loading newUrl itself.
						return display.onUrl(newUrl);
					}

					@Override
					public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
						display.onPageStarted(pageUrl);
					}

					@Override
					public void onPageFinished(WebView view, String pageUrl) {
						display.onPageFinished(pageUrl);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						display.onPageError(failingUrl);
					}
				});
				// Laid over the activity's content at the bounds last set, or full screen if none
				// were set.
				activity.addContentView(webView, webViewLayout());
				webView.loadUrl(url);
			}
		});
	}

	private static FrameLayout.LayoutParams webViewLayout() {
		if (webViewBounds == null) {
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Bounds are x, y, width, height, with x and y used as margins. E.g. {0, 100, 300, 400}
		// puts a 300 by 400 view 100 px down.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webViewBounds[2], webViewBounds[3]);
		params.leftMargin = webViewBounds[0];
		params.topMargin = webViewBounds[1];
		return params;
	}

	public static void setWebViewBounds(final int x, final int y, final int width, final int height) {
		post(new Runnable() {
			@Override
			public void run() {
				// Kept for web views made later too, not only the current one.
				webViewBounds = new int[] { x, y, width, height };
				if (webView != null) {
					webView.setLayoutParams(webViewLayout());
				}
			}
		});
	}

	public static void closeWebView() {
		// Posted, so it runs after any loadUrl posted before it.
		post(new Runnable() {
			@Override
			public void run() {
				closeWebViewNow();
			}
		});
	}

	private static void closeWebViewNow() {
		if (webView != null) {
			// Removed from its parent before it is destroyed; the field is cleared last.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}
}
