package com.lanretec.framework.os.impl;

/**
 * Registers the handler for one provider with a minimum of 10000 ms and 10 m between updates.
 * Failures are only logged.
 */
class LocationUpdateTask implements Runnable{

    final LocationHandler handler;
    final String provider;

    LocationUpdateTask(LocationHandler h, String p){
	this.handler = h;
	this.provider = p;
    }

    @Override
    public void run(){
	    try {
		handler.locationManager.requestLocationUpdates(provider,
							       10000L/*min time in millis between updates*/,
							       10.0f/*min distance in meters between updates*/,
							       handler);
	    } catch(Exception ex){
		Logger.getInstance().writeLog(1, "FW_LOC", ex);
	    }
    }
}
