/*
 * Lazily creates one DelegatingCallback on first call and returns it as a Marker.
 */
package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.Marker;

public class EngineHolder  {

	private static DelegatingCallback instance;
	
	public static Marker getInstance() {
		if(instance == null) {
			instance = new DelegatingCallback();
		}

		return instance;
	}
}
