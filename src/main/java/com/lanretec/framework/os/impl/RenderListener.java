package com.lanretec.framework.os.impl;

/**
 * Result of NativeServices.renderHtml: status 0 means success, another value an error with its text.
 */
public interface RenderListener {
	void onRendered(byte[] content, String mimeType, int status, String error);
}
