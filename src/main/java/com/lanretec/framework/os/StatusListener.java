/*
 * Receives status changes as a single integer code.
 */
package com.lanretec.framework.os;

public interface StatusListener
{
	void onStatus(int status);
}
