/*
 * Receives each new Measurement through a single callback method.
 */
package com.lanretec.framework.os;

public interface ResultListener
{
	void onResult(Measurement msr);
}
