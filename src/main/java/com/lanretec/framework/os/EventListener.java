/*
 * Receives an event as a numeric id plus an untyped data object.
 */
package com.lanretec.framework.os;

public interface EventListener
{
	void onEvent(int id, Object data);
}
