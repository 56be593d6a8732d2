/*
 * Pairs a file extension with its MIME type; MimeTypes holds a fixed array of these pairs.
 */
package com.lanretec.framework.util;

/**
 * Struct
 */
class MimeEntry {
	String extension, mimeType;
	
	MimeEntry(String extension, String mimetype) {
		this.extension = extension; this.mimeType = mimetype;
	}
}
