package com.lanretec.framework.os.impl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lanretec.framework.ui.impl.OSUIApplication;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The AppConfig facade under the name the repository and dialogs use, with the device facts they
 * report and the runtime permission request.
 */
public class Platform extends AppConfig {
	private static final Hashtable<Integer, PermissionCallback> pendingPermissions = new Hashtable<Integer, PermissionCallback>();

	/**
	 * Request codes start at 7100 and only grow; each one keys a pending callback until its answer
	 * arrives.
	 */
	private static int nextPermissionRequest = 7100;

	public static String getAppVersion() {
		return getVersion();
	}

	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return the name the user gave the device, or its model
	 */
	public static String getDisplayName() {
		// DEVICE_NAME may be unset; the model is used then.
		String name = Settings.Global.getString(AppContextHolder.getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
		return name != null ? name : Build.MODEL;
	}

	/**
	 * Asks for a device permission (AppConfig's numbering); the callback gets 1 when it is granted,
	 * 2 when it is denied. The activity passes the answer on to onRequestPermissionsResult.
	 */
	public static synchronized void requestPermission(int permission, PermissionCallback callback) {
		Activity activity = OSUIApplication.getCurrentActivity();
		// A permission already granted is answered at once without asking, even when there is no
		// activity.
		if (checkPermission(permission) == 1) {
			callback.onResult(1);
		} else if (activity == null) {
			// With no activity to ask from, the request counts as denied.
			callback.onResult(2);
		} else {
			// Taken under the class lock, so two requests never share a code.
			int requestCode = nextPermissionRequest++;
			pendingPermissions.put(requestCode, callback);
			activity.requestPermissions(new String[] { PERMISSIONS[permission] }, requestCode);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Removing the entry makes each callback fire at most once; codes not issued here find
		// nothing and are ignored.
		PermissionCallback callback = pendingPermissions.remove(requestCode);
		if (callback != null) {
			// An empty result, as when the request was interrupted, counts as denied.
			callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 2);
		}
	}
}
