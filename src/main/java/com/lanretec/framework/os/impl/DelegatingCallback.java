/*
 * Forwards both open and close events to the same ActionCallback, doing nothing while target is
 * null.
 */
package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.ActionCallback;
import com.lanretec.framework.os.Marker;

public class DelegatingCallback implements Marker {

	public ActionCallback target = null;
	
	@Override
	public void onOpen() {
		if (target != null) {
			target.invoke();
		}
	}

	@Override
	public void onClose() {
		if (target != null) {
			target.invoke();
		}
	}
	
}
