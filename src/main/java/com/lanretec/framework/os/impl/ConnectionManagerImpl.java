package com.lanretec.framework.os.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretec.framework.os.ConnectionManager;
import com.lanretec.framework.os.ProgressListener;
import com.lanretec.framework.os.StatusListener;

import java.util.Vector;

/**
 * The network monitor. getNetworkType() gives the network bits: 1 home network, 2 roaming, 4 wifi; 0
 * means no network. Progress listeners get those bits when connectivity changes, status listeners
 * get the phone status (4 idle) when the phone state changes; OSReceivers reports both events.
 */
public class ConnectionManagerImpl implements ConnectionManager, EventCallback {

	private static ConnectionManagerImpl instance;

	private final Vector<StatusListener> statusListeners = new Vector<StatusListener>();
	private final Vector<ProgressListener> progressListeners = new Vector<ProgressListener>();

	/**
	 * Synchronized so the OSReceivers callbacks are set once, for the single instance.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManagerImpl();
			OSReceivers.setConnectivityCallback(instance);
			OSReceivers.setPhoneCallback(instance);
		}
		return instance;
	}

	@Override
	public void onEvent(int event) {
		// Codes follow EventCallback: 0 connectivity, 1 phone state; 2 (alarm) is ignored here.
		if (event == 0) {
			int bits = getNetworkType();
			// Iterating over a copy lets a listener add or remove listeners during its callback
			// without a ConcurrentModificationException.
			for (ProgressListener l : new Vector<ProgressListener>(progressListeners)) {
				l.onProgress(bits);
			}
		} else if (event == 1) {
			int status = PhoneStateFactory.getInstance().getPhoneStatus();
			for (StatusListener l : new Vector<StatusListener>(statusListeners)) {
				l.onStatus(status);
			}
		}
	}

	@Override
	public void addStatusListener(StatusListener l) {
		// Adding the same listener twice keeps one entry, so it is told once per event.
		if (!statusListeners.contains(l)) {
			statusListeners.addElement(l);
		}
	}

	@Override
	public void addProgressListener(ProgressListener l) {
		if (!progressListeners.contains(l)) {
			progressListeners.addElement(l);
		}
	}

	@Override
	public void removeProgressListener(ProgressListener l) {
		progressListeners.removeElement(l);
	}

	@Override
	public int getNetworkType() {
		Context context = AppContextHolder.getContext();
		// Until the app context is set, the device counts as offline.
		if (context == null) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Ethernet gets the wifi bit 4, since there is no separate bit for it.
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return 4;
		}
		// Only one bit is ever returned, although getSupportedNetworkTypes lists all three.
		return info.isRoaming() ? 2 : 1;
	}

	/**
	 * Same as getNetworkType(): 0 means offline.
	 */
	public int getType() {
		return getNetworkType();
	}

	@Override
	public int getSupportedNetworkTypes() {
		// This is 7, the mask of every bit getNetworkType can return.
		return 1 | 2 | 4;
	}

	/**
	 * The connection a request asks for is the active network here, so the waiting listeners are
	 * told the current bits at once.
	 */
	@Override
	public void startUsingNetwork(int networkType) {
		onEvent(0);
	}

	/**
	 * A host is routed through the active network whenever there is one.
	 */
	@Override
	public boolean requestRouteToHost(int networkType, int hostAddress) {
		// networkType and hostAddress are ignored; all that counts is whether any network is up.
		return getNetworkType() != 0;
	}
}
