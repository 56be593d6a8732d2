// Stand-in for the in-app billing helper com.a.a.a.f (only the members OSInAppPurchase calls:
// f(Context, String), a(boolean, String), a(SetupListener), a(), a(int, int, Intent), c()).
// There is no store here. Setup answers at once: billing ready, nothing paid. Only a test's own call
// of setPaidItemsForTest makes it answer otherwise.
package com.a.a.a;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class f {
	private static String[] paidItems = new String[0];

	final Context context;
	final String appKey;
	String logTag;
	boolean disposed;

	public f(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/** Test hook: the items the stand-in store reports as paid from now on (none: unpaid). */
	public static void setPaidItemsForTest(String... items) {
		paidItems = items.clone();
	}

	/** Turns debug logging on or off. */
	public void a(boolean debug, String tag) {
		logTag = debug ? tag : null;
	}

	/** Starts the setup and answers the listener at once. */
	public void a(SetupListener listener) {
		if (logTag != null) {
			Log.d(logTag, "billing setup: " + paidItems.length + " paid item(s)");
		}
		listener.onSetupFinished(disposed ? -1 : 0, paidItems.clone());
	}

	/** Disposes of the helper. */
	public void a() {
		disposed = true;
	}

	/** No purchase flow runs through an activity here, so no result is the helper's. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Whether an asynchronous operation is in progress: never, every answer is given at once. */
	public boolean c() {
		return false;
	}
}
