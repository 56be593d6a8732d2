/*
 * Lazily creates and returns one shared NotificationHandlerImpl as a UiComponent; the method is
 * synchronized so concurrent first calls still create only one.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.ui.UiComponent;

public class MediaUiProvider {
	private static NotificationHandlerImpl instance;
	public synchronized static UiComponent getInstance() {
		if (instance == null) {
			instance = new NotificationHandlerImpl();
		}
		return instance;
	}
}
