/*
 * Wraps a Lifecycle and delegates start, stop and isRunning to it. Subclasses supply a service
 * name, which the constructor stores in a static field shared by all instances.
 */
package com.lanretec.framework.os;

import com.lanretec.framework.ui.UiManager;
import com.lanretec.framework.ui.impl.UIManagerHolder;

public abstract class ManagedService
{
	private Lifecycle lifecycle;
	private static String serviceName;

	public static String getServiceName()
	{
		return serviceName;
	}

	protected boolean isRunning()
	{
		return lifecycle.isRunning();
	}

	protected ManagedService(Lifecycle lifecycle)
	{
		this.lifecycle = lifecycle;
		// Each construction overwrites the shared name, so getServiceName returns the name of the
		// most recently built instance.
		serviceName = computeServiceName();
	}

	public abstract void onCreate();

	public abstract String getDisplayName();

	protected abstract String computeServiceName();

	public UiManager getUiContext()
	{
		// get the singleton here
		return UIManagerHolder.getInstance();
	}

	public void start()
	{
		lifecycle.start();
	}

	public void stop()
	{
		lifecycle.stop();
	}

}
