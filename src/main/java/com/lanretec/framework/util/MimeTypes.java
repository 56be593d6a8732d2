/*
 * Looks up a file extension for a MIME type in a fixed table, and logs and returns null when no
 * entry matches.
 */
package com.lanretec.framework.util;

import com.lanretec.framework.os.impl.Logger;

/**
 * Hardcoded data loaded using constants.
 */
class MimeTypes {

	/**
	 * The table is searched in order and the first match wins, so "image/tiff" maps to ".tif".
	 */
	private static final MimeEntry[] mimeTypes = 
		new MimeEntry[] {
		new MimeEntry(".wav", "audio/wav"), 
		new MimeEntry(".amr", "audio/amr"),
		new MimeEntry(".caf", "audio/x-caf"),
		new MimeEntry(".awb", "audio/amr-wb"),
		new MimeEntry(".aac", "audio/aac"),
		new MimeEntry(".3ga", "audio/3gpp"),
		new MimeEntry(".m4a", "audio/m4a"),
		new MimeEntry(".mp3", "audio/mp3"),
		new MimeEntry(".pdf", "application/pdf"),
		new MimeEntry(".tif", "image/tiff"),
		new MimeEntry(".tiff", "image/tiff"),
		new MimeEntry(".png", "image/png"), 
		new MimeEntry(".jpg", "image/jpeg"),
		new MimeEntry(".3gp", "video/3gpp"),
		new MimeEntry(".mp4", "video/mp4"),
		new MimeEntry(".txt", "text/plain"), 
		new MimeEntry(".qcp", "audio/qcelp"),
		new MimeEntry(".m3u8", "application/x-mpegURL")
	};

	
	/**
	 * Attempts to derive a file extension from a standard mime type
	 */
	static String extensionForMime(String mime) {
		// The match ignores case; a null mime skips the loop and goes straight to the log line.
		for (int i = 0 ; mime != null && i < mimeTypes.length ; i++) {
			if (mimeTypes[i].mimeType.equalsIgnoreCase(mime)){
				return mimeTypes[i].extension;
			}
		}
		// The log message includes the unmatched type, which reads "null" for null input.
		Logger.getInstance().log("Mimetype not resolved: mime " + mime);
		return null;
	}
}
