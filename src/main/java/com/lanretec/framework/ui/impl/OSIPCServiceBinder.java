/*
 * Supplies a binder to BinderProvider callers by delegating to IpcBinderFactory.
 */
package com.lanretec.framework.ui.impl;

import android.os.IBinder;

import com.lanretec.framework.os.impl.BinderProvider;

public class OSIPCServiceBinder implements BinderProvider {

	@Override
	public IBinder getBinder() {
		return IpcBinderFactory.getBinder();
	}
}
