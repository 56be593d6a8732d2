/*
 * Holds one shared ManagedService. setService replaces it with a new PushNotificationService for
 * the given lifecycle, and getService returns null until setService is called.
 */
package com.lanretec.service;

import com.lanretec.flyer.PushNotificationService;
import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.os.ManagedService;

public class ServiceLocator {
	private static ManagedService instance;
	
	public static ManagedService getService() {
		return instance;
	}
	
	public static void setService(Lifecycle lifecycle) {
		instance=new PushNotificationService(lifecycle);
	}

	public static boolean isAvailable() {
		return true;
	}
	
}
