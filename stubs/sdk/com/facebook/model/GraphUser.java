// Stand-in for the Facebook Android SDK 3 interface com.facebook.model.GraphUser (only getId).
package com.facebook.model;

/** A Facebook user as a Graph "me" request returns it. */
public interface GraphUser {
	String getId();
}
