/*
 * Defines a single callback that takes no arguments and returns nothing.
 */
package com.lanretec.framework.os;

public interface ActionCallback
{
	void invoke();
}
