/*
 * Holds one track's id, channel count, codec and language; selectedIndex starts at -1. The
 * constructor takes channels before codec.
 */
package com.lanretec.framework.ui;

public class TrackInfo {

	public int trackId;

	public String language;

	public String codec;

	public int channels;

	public int selectedIndex;

	public TrackInfo(int trackId, int channels, String codec, String language) {
		this.trackId = trackId;
		this.language = language;
		this.codec = codec;
		this.channels = channels;
		selectedIndex = -1;
	}
}
