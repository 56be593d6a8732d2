package com.lanretec.framework.ui;

/**
 * The screen stack of the application as seen by screen id.
 */
public class ScreenNavigator {
	final UiApplication app;

	ScreenNavigator(UiApplication app) {
		this.app = app;
	}

	/**
	 * @return the id of the current screen, or -1 when there is none
	 */
	public int getCurrentScreen() {
		UiElement screen = app.getCurrentScreen();
		// The screen id is its getState() value, the same one findScreen matches.
		return screen != null ? screen.getState() : -1;
	}
}
