/*
 * Shows, cancels and badges system notifications, and stops a shared media player when connection
 * status or media events call for it. showNotification builds a notification whose tap and dismiss
 * actions broadcast to OSReceivers and posts it under the notification's tag. It then wakes the
 * screen briefly, delivers the callback data at once if asked to and an activity is in the
 * foreground, and updates the badge count. A tag of BADGE only updates the badge. Badge counts are
 * written to a launcher badge content provider, and only when that provider answers a query.
 */
package com.lanretec.framework.ui.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.lanretec.framework.os.ConnectionManager;
import com.lanretec.framework.os.StatusListener;
import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.ConnectionManagerHolder;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.OSReceivers;
import com.lanretec.framework.ui.MediaEventListener;
import com.lanretec.framework.ui.MediaPlayerBase;
import com.lanretec.framework.ui.NotificationData;
import com.lanretec.framework.ui.UiComponent;

/**
 * Internal class for handling notifications from the UI process.
 * 
 */
public class NotificationHandlerImpl extends UiComponent implements StatusListener, MediaEventListener {

	/**
	 * Shared player from MediaPlayerHolder, stopped by onStatus and onMediaEvent.
	 */
	private MediaPlayerBase player;
	private ConnectionManager connectionManager;
	
	/**
	 * onStatus stops the player only while this is true.
	 */
	private boolean active;
	
	NotificationHandlerImpl() {
		player = MediaPlayerHolder.getInstance();
		connectionManager = ConnectionManagerHolder.getInstance();
		connectionManager.addStatusListener(this);
	}
	
	private void setBadge(int count) {
		Logger.getInstance().log("FW_NOT", "Setting badge to " + count);
		
		// Samsung badge
		Context context = AppContextHolder.getContext(); 
		String CONTENT_URI = "content://com.sec.badge/apps"; 

		Uri uri = Uri.parse(CONTENT_URI); 

		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null); 

		// A null cursor means the provider is absent, so the badge is skipped; the cursor only
		// checks that the provider is there and is closed at once.
		if(cursor == null){ 
			return; 
		} 
		cursor.close();

		ContentValues contentValues = new ContentValues(); 
		contentValues.put("package", context.getPackageName()); 
		contentValues.put("class", OSUIProcess.class.getName()); 
		contentValues.put("badgecount", count); 
		
		// Rows for this package are updated first; when none changed, a new row is inserted, so
		// the count is stored either way.
		int id = context.getContentResolver().update( 
				Uri.parse(CONTENT_URI), 
				contentValues, 
				"package=?", 
				new String[] { 
						context.getPackageName() 
				}); 
		
		if (id == 0){ 
			context.getContentResolver().insert( 
					Uri.parse(CONTENT_URI), 
					contentValues); 
		} 
	}
	
	
	/**
	 * Method called by OS service when the online status changes.
	 * 
	 */
	@Override
	public void onStatus(int status) {
		// Any status other than 4 stops active playback, and clearing the flag keeps later status
		// changes from stopping it again.
		if (status != 4 && active) {
			player.stopPlayer();
			active = false;
		}
	}

	/**
	 * Send a notification response to the OS notifier.
	 * 
	 * @param data Data string to send.
	 */
	public void postNotificationCallback(String data) {
		// Wraps the data in a NotificationCallbackTask and gives it to AppConfig.post, which runs
		// the listener call rather than calling it here.
		AppConfig.post(new NotificationCallbackTask(this, data));
	}
	
	@Override
	public void onMediaEvent(int event) {
		// Events 1, 2 and 4 stop the player and clear active; unlike onStatus, the flag is not
		// checked first, and other events are ignored.
		switch(event) {
			
			case 1:
			case 2:
			case 4:
				player.stopPlayer();
				active = false;
				break;
		}
	}
	
	@Override
	protected void showNotification(NotificationData notification) {
		if (notification.tag != null && notification.tag.equals("BADGE")) {
			setBadge(notification.badgeCount);
		}
		else {
			Context context = AppContextHolder.getContext();
			// The tag is appended to the action, so each tag gets its own PendingIntent; for
			// example, tag "chat" gives action "com.lanretec.notificationCallbackchat". With
			// request code 0 and FLAG_UPDATE_CURRENT, a repeat for the same tag replaces the
			// earlier extras.
			Intent i = new Intent("com.lanretec.notificationCallback" + notification.tag, null, context, OSReceivers.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("com.lanretec.notificationCallback", notification.callbackData);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			Intent clearIntent = new Intent("com.lanretec.notificationClearCallback", null, context, OSReceivers.class);
			clearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// The clear intent has a fixed action, so all notifications share one delete
			// PendingIntent.
			PendingIntent clearPendingIntent = PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// The lights are green, on for 300 ms and off for 1000 ms.
			builder.setNumber(notification.badgeCount)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableResolver.resolveDrawable(notification.largeIcon)))
				.setSmallIcon(DrawableResolver.resolveDrawable(notification.smallIcon))
				.setWhen(System.currentTimeMillis())
				.setContentTitle(notification.title)
				.setContentText(notification.text)
				.setLights(0xFF00FF00, 300, 1000)
				.setContentIntent(pi)
				.setDeleteIntent(clearPendingIntent);
			
			// Sounds are compared by reference, so the DEFAULT_SOUND and NO_SOUND constants must
			// be the same objects.
			if (notification.sound == DEFAULT_SOUND) {
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			}
			else if (notification.sound == NO_SOUND) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			}
			else if (notification.sound != null) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
				// The part before the first dot becomes the raw resource name, so "ding.mp3" gives
				// ".../raw/ding"; a name with no dot makes indexOf return -1, and substring then
				// throws.
				Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + notification.sound.substring(0, notification.sound.indexOf('.')));
				builder.setSound(soundUri);
			}
			
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notif = builder.getNotification();
			
			// Cancelling first with the same tag and id 0 removes any earlier notification with
			// this tag before the new one is posted.
			nm.cancel(notification.tag, 0);
			nm.notify(notification.tag, 0, notif);
			
			PowerManager pm = (PowerManager) AppContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
			
			// Briefly wake the screen for the notification
			  PowerManager.WakeLock wakeLock = pm.newWakeLock( 
			    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FW_NOT");
			  // The wake lock releases itself after 5000 ms.
			  wakeLock.acquire(5000);
			  			    
			// The callback data is delivered at once only when asked for and an activity is in the
			// foreground; the notification is posted either way.
			if (notification.deliverIfActive && OSUIApplication.getCurrentActivity() != null && OSUIApplication.getCurrentActivity().isInForeground()) {
				postNotificationCallback(notification.callbackData);
			}
			
			setBadge(notification.badgeCount);
		}
	}


	@Override
	protected void cancelNotification(NotificationData notification) {
		NotificationManager nm = (NotificationManager)AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same tag and id 0 as showNotification, then sets the badge to the given count.
		nm.cancel(notification.tag, 0);
		
		setBadge(notification.badgeCount);
	}
}
