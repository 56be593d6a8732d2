/*
 * Posts a notification through MediaUiProvider and checks that it shows with its title. It then
 * delivers the notification's content intent to OSReceivers, as a tap would, and checks that the
 * listener gets its callback data. Finally it removes it. The NotificationManager shadow records
 * what was posted and removed.
 */
package com.lanretec.framework.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.OSReceivers;
import com.lanretec.framework.ui.NotificationData;
import com.lanretec.framework.ui.NotificationListener;
import com.lanretec.framework.ui.UiComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerImplTest {
	@Test
	public void postedNotificationIsShownAndOpeningItReachesTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		AppContextHolder.setContext(app);
		final List<String> opened = new ArrayList<String>();
		UiComponent notifications = MediaUiProvider.getInstance();
		notifications.setNotificationListener(new NotificationListener() {
			@Override
			public void onNotificationOpened(String callbackData) {
				opened.add(callbackData);
			}
		});

		NotificationData data = new NotificationData();
		data.tag = "7";
		data.title = "New message";
		data.text = "Hello";
		// This string is what the listener must receive when the notification is opened.
		data.callbackData = "MSG|7|Hello";
		data.sound = UiComponent.NO_SOUND;
		notifications.postNotification(data);

		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("New message", shadowOf(shown.get(0)).getContentTitle().toString());

		// The app has its activity: opening the notification delivers its data to the listener
		OSUIProcess activity = Robolectric.buildActivity(OSUIProcess.class).get();
		// With resumeState 1 and set as the current activity, the app counts as having its
		// activity.
		activity.resumeState = 1;
		OSUIApplication.setCurrentActivity(activity);
		// getSavedIntent gives the Intent the content PendingIntent wraps, which the receiver
		// handles as an opened notification.
		new OSReceivers().onReceive(app, shadowOf(shown.get(0).contentIntent).getSavedIntent());
		// Idled so anything posted to the main thread runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, opened.size());
		assertEquals("MSG|7|Hello", opened.get(0));

		notifications.removeNotification(data);
		// Removing with the same data leaves no notification in the shadow.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
