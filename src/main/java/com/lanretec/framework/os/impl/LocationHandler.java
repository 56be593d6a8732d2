/*
 * Turns platform location fixes into Measurement values and fans them out to registered listeners.
 * Registering a listener starts update requests from both the network and GPS providers, and each
 * fix reported back arrives in onLocationChanged.
 */
package com.lanretec.framework.os.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.lanretec.framework.os.ListenerRegistry;
import com.lanretec.framework.os.Measurement;
import com.lanretec.framework.os.ResultListener;

import java.util.Enumeration;

/**
 * The location registry: once a listener registers, updates are asked for from the network and
 * GPS providers, and each fix goes to every registered listener.
 */
class LocationHandler extends ListenerRegistry implements LocationListener {
	LocationManager locationManager;

	LocationHandler() {
		locationManager = (LocationManager) AppContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onRegistered() {
		// Both tasks are posted to the main thread's looper, so they run there and not on the
		// registering thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new LocationUpdateTask(this, LocationManager.NETWORK_PROVIDER));
		handler.post(new LocationUpdateTask(this, LocationManager.GPS_PROVIDER));
	}

	/**
	 * @return the last known fix, or null when there is none yet
	 */
	@Override
	public Measurement getLastLocation() {
		Location best = null;
		try {
			// Keeps the newest fix across enabled providers; e.g. network at time 1000 and GPS at
			// 1200 gives the GPS fix.
			for (String provider : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (Exception ex) {
			// An exception ends the scan early, and the newest fix found so far is still returned.
			Logger.getInstance().writeLog(1, "FW_LOC", ex);
		}
		return best != null ? toMeasurement(best) : null;
	}

	static Measurement toMeasurement(Location l) {
		Measurement m = new Measurement();
		m.latitude = l.getLatitude();
		m.longitude = l.getLongitude();
		m.altitude = l.getAltitude();
		m.speed = l.getSpeed();
		m.bearing = l.getBearing();
		m.accuracy = l.getAccuracy();
		return m;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Converted once, so every listener gets the same Measurement object.
		Measurement m = toMeasurement(location);
		synchronized (this) {
			for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
				((ResultListener) e.nextElement()).onResult(m);
			}
		}
	}
}
