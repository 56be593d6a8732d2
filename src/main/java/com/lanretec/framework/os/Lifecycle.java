/*
 * Exposes start, stop and a check of whether the component is running.
 */
package com.lanretec.framework.os;

public interface Lifecycle
{
	void start();

	void stop();

	boolean isRunning();

}
