/*
 * Android Application that keeps process-wide static state: its own instance, the current
 * OSUIProcess activity, a finishing flag and an optional launch activity class. onCreate records
 * the instance and context and enables the SMS service and receiver components. When
 * ServiceLocator reports availability, it also enables OSEngineProcess and starts it as a service.
 * The Lifecycle methods act on this shared state: start finishes the current activity, isRunning
 * reports the finishing flag and stop clears it.
 */
package com.lanretec.framework.ui.impl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanretec.service.ServiceLocator;
import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.os.impl.OSEngineProcess;

public class OSUIApplication extends Application implements Lifecycle {
	private static OSUIApplication instance;
	private static OSUIProcess currentActivity;
	private static boolean finishing;

	private static Class launchClass;

	public static void setCurrentActivity(OSUIProcess activity) {
		Logger.getInstance().log(3, "FW_OS", "OSUIApplication::setCurrentActivity " + activity);
		currentActivity = activity;
	}

	static void setLaunchClass(Class c) {
		launchClass = c;
	}

	/**
	 * Writes the setting only when the component is not already enabled. DONT_KILL_APP keeps the
	 * running process alive through the change, and any failure is ignored so onCreate carries on.
	 */
	private void enableComponent(String clazz) {
		try {
			String packageName = getPackageName();
			PackageManager pm = getPackageManager();
			ComponentName componentName = new ComponentName(packageName, clazz);
			int state = pm.getComponentEnabledSetting(componentName);
			if (state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				pm.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
		catch (Exception ex) {
		}
	}

	public static void setFinishing(boolean value) {
		finishing = value;
	}

	public static OSUIApplication getInstance() {
		return instance;
	}

	public static OSUIProcess getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Returns null until onCreate has set instance. An explicit launch class takes precedence;
	 * otherwise the first activity listed for the package is used. The result is null when the
	 * package lists no activities or the lookup throws.
	 */
	public static ComponentName getLaunchComponent() {
		ComponentName componentName = null;
		if (instance != null) {
			String packageName = instance.getPackageName();
			if (launchClass != null) {
				componentName = new ComponentName(packageName, launchClass.getCanonicalName());
			}
			else {
				PackageManager pm = instance.getPackageManager();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
					componentName = null;
					if (packageInfo != null && packageInfo.activities != null && 0 < packageInfo.activities.length) {
						ActivityInfo activityInfo = packageInfo.activities[0];
						componentName = new ComponentName(packageName, activityInfo.name);
					}

				}
				catch (Exception e) {
					Logger.getInstance().log(2, "FW_OS", e);
				}
			}
		}
		return componentName;
	}

	@Override
	public void start() {
		if (currentActivity != null) {
			currentActivity.finish();
		}
	}

	@Override
	public boolean isRunning() {
		return finishing;
	}

	@Override
	public void stop() {
		finishing = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance stays null until this runs, so getInstance and getLaunchComponent return null
		// before it.
		instance = this;
		AppContextHolder.setContext(this);
		enableComponent("com.lanretec.framework.os.impl.OSSMSServices");
		enableComponent("com.lanretec.framework.os.impl.OSReceivers");
		// The engine component is enabled before its service is started, and both happen only when
		// ServiceLocator reports it is available.
		if (ServiceLocator.isAvailable()) {
			enableComponent("com.lanretec.framework.os.impl.OSEngineProcess");
			Intent serviceIntent = new Intent(this, OSEngineProcess.class);
			startService(serviceIntent);
		}
	}
}
