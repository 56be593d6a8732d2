package com.lanretec.app;

import com.lanretec.flyer.AppSell;
import com.lanretec.framework.os.Lifecycle;
import com.lanretec.framework.ui.UiApplication;

/**
 * Holds the singleton AppSell application instance
 */
public class SellApp {
	/** The application name */
	public static String appName = "AppSell";
	/**
	 * Feature identifiers as a fixed table; the array is final but its entries can still be
	 * changed by any caller.
	 */
	public static final int[] featureIds = new int[] {
		3, 4, 7, 8, 10, 11, 15, 16, 17, 19, 21
	};
	
	private static UiApplication instance;
	
	/**
	 * Get a reference to the singleton instance of the application
	 * @return the singleton instance
	 */
	public static UiApplication getInstance() {
		// Returns null before initialize() runs and after dispose().
		return instance;
	}
	
	/**
	 * Initialize the singleton instance of the application
	 * @param lifeListener The interface to the application life-cycle event
	 * listener
	 */
	public static void initialize(Lifecycle lifeListener) {
		// Each call replaces any earlier instance; the previous one is simply dropped.
		instance = new AppSell(lifeListener);
	}
	
	/**
	 * Release the singleton instance of the application
	 */
	public static void dispose() {
		instance = null;
	}
}
