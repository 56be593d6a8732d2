/*
 * A checked exception that carries only a message.
 */
package com.lanretec.framework.util;

public class FormatException extends Exception {

	public FormatException(String message) {
		super(message);
	}
}
