/*
 * Shows two dialog paths. One is an AlertDialogImpl whose message holds braces; the other is a
 * DialogActivity started for a stored dialog id. setUp installs the application context before
 * either test touches the framework.
 */
package com.lanretec.framework.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogsTest {
	@Before
	public void setUp() {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void anUnknownTagKeepsTheTextBeforeItsBrace() {
		// The alert needs a current activity to build its dialog on; the activity is created but
		// not set up.
		OSUIApplication.setCurrentActivity(Robolectric.buildActivity(OSUIProcess.class).get());
		// "{50%}" is no known tag, so the message must show unchanged.
		AlertDialogImpl wait = new AlertDialogImpl("Sale {50%} today", null, null, null, new OSUIManager());
		wait.onShow();
		// The message view's id is looked up by name through AppConfig.getId.
		TextView message = (TextView) wait.dialog.findViewById(AppConfig.getId("alertMessage"));
		assertEquals("Sale {50%} today", message.getText().toString());
	}

	@Test
	public void aDialogActivityWithoutItsOwnLayoutShowsThePlatformDialog() {
		// Stored under "d1", which the intent's DIALOG_ID extra names, so the activity finds this
		// dialog when set up.
		DialogActivity.putDialog("d1", new ActivityDialog());
		Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("DIALOG_ID", "d1")).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
