/*
 * Mutable pair of public width and height integers, with no behaviour.
 */
package com.lanretec.framework.ui;

public class Dimensions {

	public int width;

	public int height;
}
