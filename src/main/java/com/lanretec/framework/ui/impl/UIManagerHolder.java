/*
 * Lazily creates and initializes one OSUIManager, forwards pause calls to it, and on shutdown
 * destroys it so that the next getInstance builds a fresh one.
 */
package com.lanretec.framework.ui.impl;

import com.lanretec.framework.ui.UiManager;

public class UIManagerHolder {
	
	private static OSUIManager instance;
	
	public static synchronized UiManager getInstance() {
		if (instance == null) {
			instance = new OSUIManager();
			instance.initialize();			
		}
		return instance;
	}
	
	public static void pause() {
		if (instance != null) {
			instance.onPause();
		}
	}

	public static void shutdown() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}		
	}

}
