package com.lanretec.framework.os;

/**
 * Watches the network; the connector sends no request while getNetworkType() is 0.
 */
public interface ConnectionManager
{
	void addStatusListener(StatusListener l);

	void addProgressListener(ProgressListener l);

	/**
	 * @return the network bits; 0 means no network
	 */
	int getNetworkType();

	int getSupportedNetworkTypes();

	void startUsingNetwork(int networkType);

	void removeProgressListener(ProgressListener l);

	boolean requestRouteToHost(int networkType, int hostAddress);
}
