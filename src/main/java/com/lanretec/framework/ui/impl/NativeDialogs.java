package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.content.Intent;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.SimpleItem;

/**
 * Creates the platform's own dialogs as items of the UI.
 */
public class NativeDialogs {
	private static NativeDialogs instance;
	private int nextDialogId;

	public static synchronized NativeDialogs getInstance() {
		if (instance == null) {
			instance = new NativeDialogs();
		}
		return instance;
	}

	/**
	 * A progress dialog, shown once its handler is set (show).
	 * 
	 * @param text the message
	 * @param positive the positive button's label, or null for none
	 * @param negative the negative button's label, or null for none
	 */
	public SimpleItem createProgressDialog(String text, String positive, String negative) {
		return new AlertDialogImpl(text, null, positive, negative, UIManagerHolder.getInstance());
	}

	/**
	 * Shows an item in its own DialogActivity, which reports the result to the item.
	 */
	void startDialog(ActivityDialog item) {
		// Every call makes a new key ("dialog0", "dialog1", ...), so a dialog still waiting under
		// an earlier key is never overwritten.
		String id = "dialog" + (nextDialogId++);
		// Registered before the activity starts, so DialogActivity can find the item by the id
		// carried in the extra.
		DialogActivity.putDialog(id, item);
		Context context = AppContextHolder.getContext();
		Intent intent = new Intent(context, DialogActivity.class);
		// Android requires this flag to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("DIALOG_ID", id);
		context.startActivity(intent);
	}
}
