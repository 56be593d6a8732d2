/*
 * Supplies an Android IBinder to callers through one accessor.
 */
package com.lanretec.framework.os.impl;

import android.os.IBinder;

public interface BinderProvider {
	IBinder getBinder(); 
}
