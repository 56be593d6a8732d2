/*
 * Android service whose onBind picks its binder at run time: the intent's action names a class
 * that must implement BinderProvider, and that instance's binder is returned. onCreate registers
 * Bluetooth receivers, sets UI mode 1, stores itself as context and in ServiceLocator, then calls
 * onCreate on the located service.
 */
package com.lanretec.framework.os.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanretec.service.ServiceLocator;
import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.ui.UiManager;

/**
 * Service class for running the OS Engine process
 * 
 */
public class OSEngineProcess extends Service implements Lifecycle {

	/**
	 * start exits the whole process with status 0; isRunning always reports false.
	 */
	@Override
	public void start() {
		Runtime.getRuntime().exit(0);
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void stop() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		String inf = intent.getAction();
		
		IBinder retVal = null;
		
		try {
			// Loaded without static initialization, instantiated through its no-argument
			// constructor; unknown classes or failed instantiation are logged and yield null.
			Class bpClass = Class.forName(inf, false, OSEngineProcess.class.getClassLoader());
			if(BinderProvider.class.isAssignableFrom(bpClass)) {
				BinderProvider bp = (BinderProvider)bpClass.newInstance();
				retVal = bp.getBinder();
			}
			else {
				Logger.getInstance().writeMessage(1, "FW_OS", "OSEngineProcess: no binder provider for " + inf);
			}
		}
		catch(Exception e) {
			Logger.getInstance().writeLog(1, "FW_OS", e);
		}
		
		return retVal;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.getInstance().writeMessage(3, "FW_OS", "OSEngineProcess: onCreate");
		OSReceivers.registerBluetoothReceivers();

		UiManager.setMode(1);

		// initialize context
		AppContextHolder.setContext(this);
		ServiceLocator.setService(this);
		ServiceLocator.getService().onCreate();
		Logger.getInstance().writeMessage(3, "FW_OS", "OSEngineProcess: end");
	}

}
