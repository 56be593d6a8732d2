/*
 * Each lifecycle callback is forwarded to SellApp, guarded by a null check because the app exists
 * only between onCreate and onDestroy. Registered ActivityListeners share a Vector and are
 * notified from the newest to the oldest. The waitingForResult flag links an outside activity's
 * launch to onStop and onActivityResult. The UI manager fetched in onCreate is used later by
 * onResume and onKeyDown, so those must run after onCreate.
 */
package com.lanretec.framework.ui.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanretec.app.SellApp;
import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.Platform;
import com.lanretec.framework.ui.UiApplication;
import com.lanretec.framework.ui.layout.GestureDisplay;
import com.lanretec.framework.ui.layout.impl.AppContext;

import java.util.Vector;

/**
 * The launcher activity: shows the display, creates the app with its launch arguments (a deep
 * link, or the data of a tapped notification) and forwards the activity's lifecycle, results and
 * keys to the app and the UI manager.
 */
public class OSUIProcess extends Activity {

	/** 1 while resumed (set by ResumeTask), 0 otherwise. */
	int resumeState;

	/**
	 * addActivityListener rejects duplicates, so each listener is notified once per event.
	 */
	private final Vector listeners = new Vector();
	/**
	 * While set, onStop does not suspend the app; onActivityResult clears it.
	 */
	private boolean waitingForResult;
	private OSUIManager uiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OSUIApplication.setCurrentActivity(this);
		OSUIApplication.setLaunchClass(getClass());

		// The cast needs UIManagerHolder to hold an OSUIManager, otherwise onCreate fails here.
		uiManager = (OSUIManager) UIManagerHolder.getInstance();
		AppContext display = new AppContext(this, uiManager);
		// The inflater's factory has to be set before any view is inflated, since a LayoutInflater
		// accepts a factory only once.
		getLayoutInflater().setFactory(new TypefaceInflaterFactory(this, display.loadFont("normal").typeface));
		setContentView(display.rootView);

		SellApp.initialize(OSUIApplication.getInstance());
		UiApplication app = SellApp.getInstance();
		Intent intent = getIntent();
		// Only a launch intent carrying a data URI becomes an argument; a plain launch leaves the
		// app's arguments as they were.
		if (intent != null && intent.getDataString() != null) {
			app.setArguments(new String[] { intent.getDataString() });
		}
		app.onCreate();
		// A tapped notification that started the activity hands its data on to the app.
		AppConfig.post(new DispatchRunnable(6000, intent, 0));
	}

	public int getState() {
		return resumeState;
	}

	public boolean isInForeground() {
		return resumeState == 1;
	}

	public void addActivityListener(ActivityListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeActivityListener(ActivityListener listener) {
		listeners.removeElement(listener);
	}

	public void setWaitingForResult(boolean waiting) {
		waitingForResult = waiting;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Walking backwards lets a listener remove itself during its callback without the next one
		// being skipped.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			((ActivityListener) listeners.elementAt(i)).onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes the current-activity slot again on every resume, not only at creation.
		OSUIApplication.setCurrentActivity(this);
		uiManager.onResume();
		// The app resumes after what onNewIntent handed it (a tapped notification), so that finds
		// the app still in the background.
		AppConfig.post(new Runnable() {
			public void run() {
				if (SellApp.getInstance() != null) {
					SellApp.getInstance().onResume();
				}
			}
		});
		// resumeState is set by this posted task rather than here, so isInForeground stays false
		// until the task runs.
		AppConfig.post(new ResumeTask(this));
	}

	@Override
	protected void onPause() {
		// Cleared first, so isInForeground is already false when the app and the UI manager learn
		// of the pause.
		resumeState = 0;
		if (SellApp.getInstance() != null) {
			SellApp.getInstance().onPause();
		}
		UIManagerHolder.pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			((ActivityListener) listeners.elementAt(i)).onStop();
		}
		// Stopping while another activity was started for a result does not count as a suspension.
		if (SellApp.getInstance() != null && !waitingForResult) {
			SellApp.getInstance().onSuspend();
		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (SellApp.getInstance() != null) {
			SellApp.getInstance().onFocusChanged(hasFocus);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (SellApp.getInstance() != null) {
			SellApp.getInstance().onLowMemory();
		}
	}

	@Override
	protected void onDestroy() {
		if (SellApp.getInstance() != null) {
			SellApp.getInstance().onExit();
		}
		UIManagerHolder.shutdown();
		GestureDisplay.destroy();
		SellApp.dispose();
		// Clears the slot only when no newer activity has taken it.
		if (OSUIApplication.getCurrentActivity() == this) {
			OSUIApplication.setCurrentActivity(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The awaited result has arrived, so later stops suspend the app again.
		waitingForResult = false;
		for (int i = listeners.size() - 1; i >= 0; i--) {
			((ActivityListener) listeners.elementAt(i)).onActivityResult(requestCode, resultCode, data);
		}
		// Posted, so the app receives the result data and request code after every listener has
		// seen them.
		AppConfig.post(new DispatchRunnable(3000, data, requestCode));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the launch
		// intent.
		setIntent(intent);
		AppConfig.post(new DispatchRunnable(2000, intent, 0));
		// Unlike the posted dispatch above, this one runs at once on the calling thread.
		new DispatchRunnable(6000, intent, 0).run();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: when the UI manager has no item to close and no screen to
			// go back to, the task moves to the background instead of the activity finishing.
			if (uiManager.handleBack()) {
				return true;
			}
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
