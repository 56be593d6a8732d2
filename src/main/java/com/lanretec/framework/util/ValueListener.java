/*
 * Receives one value, such as the payload a DelayedCallback passes when it fires.
 */
package com.lanretec.framework.util;

public interface ValueListener {
	public void onValue(Object value);
}
