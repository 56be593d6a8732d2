/*
 * Holds one position reading: coordinates, altitude, speed, bearing, accuracy and a count.
 */
package com.lanretec.framework.os;

public class Measurement
{
	public double latitude;
	public double longitude;
	public double altitude;
	public float speed;
	public float bearing;
	public float accuracy;
	public int count;

}
