package com.lanretec.framework.os;

/**
 * Tracks and limits the connections in use; the connector sends no request while getCount() is 0.
 */
public interface ConnectionManager
{
	void addStatusListener(StatusListener l);

	void addProgressListener(ProgressListener l);

	int getCount();

	int getMaxCount();

	void setLimit(int max);

	void removeProgressListener(ProgressListener l);

	boolean isWithin(int volume, int period);

	/**
	 * @return the network bits of getCount(); 0 means no network
	 */
	default int getNetworkType()
	{
		return getCount();
	}
}
